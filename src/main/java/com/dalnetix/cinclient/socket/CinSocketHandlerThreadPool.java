/*
 * Runs a fixed pool of three worker threads, created and started when the class is first
 * initialized. They share one unbounded queue of tasks, each pairing a received response with its
 * transaction.
 */
package com.dalnetix.cinclient.socket;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.concurrent.LinkedBlockingQueue;

public class CinSocketHandlerThreadPool
{
    static final private int NUM_THREADS = 3;
    static private CinSocketHandlerThread[] threads;
    static private LinkedBlockingQueue<CinSocketTask> taskQueue;
    static 
    {
        threads = new CinSocketHandlerThread[NUM_THREADS];
        taskQueue = new LinkedBlockingQueue<CinSocketTask>();
        for (int i = 0; i < NUM_THREADS; i++)
        {
            threads[i] = new CinSocketHandlerThread(taskQueue);
            threads[i].start();
        }
    }
    // enqueue will be called when a CinSocket instance receive a CinResponse.
    static synchronized void enqueue(CinResponse response, CinTransaction transaction)
    {
        try
        {
            // On an unbounded queue put does not wait for space. If interrupted, the task is not
            // queued and nothing reports it.
            taskQueue.put(new CinSocketTask(response, transaction));
        } catch (InterruptedException e)
        {
            // should not be interrupted
        }
    }
    
    public static void stop()
    {
        for (CinSocketHandlerThread t : threads)
        {
            // Only interrupts the workers. The static initializer does not rerun, so the pool is
            // not restarted afterward.
            t.interrupt();
        }
    }
}
