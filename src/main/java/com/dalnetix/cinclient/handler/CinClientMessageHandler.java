/*
 * Routes an inbound chat message to the dialog it belongs to and raises the callback that matches
 * its content. The dialog is resolved first, by the same three-way rule the image handler uses.
 * Events 3, 4 and 5 build image, voice or file objects and raise the multi-message callbacks.
 * Every other request becomes a ClientMessage, and the first byte of header 10 picks the card,
 * emoticon, ICBC, kiss, location, rich-text or plain callback. Group dialogs also receive the
 * sender from header 3 and the list of index values.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.dialog.CinDialog;
import com.dalnetix.cinclient.dialog.CinFetionDialog;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.ClientFile;
import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.dialog.ClientMessage;
import com.dalnetix.cinclient.dialog.ClientVoice;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.ArrayList;

public class CinClientMessageHandler {
    /**
     * Set by initialize; process uses it on every call, before it looks at the event.
     */
    static CinClient _client;
    public static void initialize(CinClient client ){
        _client = client;
    }

    public static void process(CinRequest request,CinTransaction transaction){
        // Stays 0 when From is absent, and that 0 goes through the same dialog lookup.
        Long dialogId = 0l;
        if (request.From != null)
        {
            dialogId = request.From.getInt64();
        }
        CinDialog dialog;

        // Header 21 equal to 2 picks the fetion dialog. Otherwise a group id picks the group and
        // stores header 18 as its message key, and any other id is a one-to-one dialog.
        if (request.containsHeader((byte) 21) &&
            request.getHeader((byte) 21).getInt64() == 2){
            dialog= _client.getFetion(dialogId);
        }else
        if (CinHelper.isGroupId(dialogId) )
        {
            dialog = _client.getGroup(dialogId);
            ((CinGroup)dialog).setGourpMsgKey( request.getHeader((byte) 18).getInt64());
        }else{
            dialog= _client.getDialog(dialogId);
        }

        final long EVENT_ONIMAGE = 0x03;
        final long EVENT_ONAUDIO = 0x04;
        final long EVENT_ONFILE = 0x05;
        final long EVENT_ONUCS = 0x06;

        // Media events are recognised by comparing the whole event value with 3 to 6; a missing
        // event header or any other value takes the text path.
        if(request.Event!=null && (request.Event.getInt64() ==EVENT_ONIMAGE
            || request.Event.getInt64() == EVENT_ONAUDIO
            || request.Event.getInt64() ==EVENT_ONFILE || request.Event.getInt64() ==EVENT_ONUCS ))
        {
            // Without a dialog, the media message is dropped silently.
            if (dialog == null)
            {
                return;
            }
            if(request.Event.getInt64() == EVENT_ONIMAGE){

                // The image is built from the sender id, headers 21 and 19 as ints and the raw
                // bytes of header 18; init then fills in the rest from the request.
                ClientImage img = ClientImage.createImage4Receive(request.From.getInt64(),(int)request.getHeader((byte) 21).getInt64(),
                    (int)request.getHeader((byte) 19).getInt64(),request.getHeader((byte) 18).getValue());
                img.init(request);
                if(request.containsHeader((byte) 12))
                {
                    img.setIsOffline(request.getHeader((byte) 12).getInt64() == 1);
                    if(CinClient.getTracer() instanceof CinDebugTracer){
                         CinClient.getTracer().info("####MessageHandler receive image Message header Expire:" + request.getHeader((byte) 12).getInt64()
                        + " messageid:" + img.getMessageId().toString());
                    }
                }
                boolean isScratchCard = false;
                // A first byte of 1 in header 10 marks a scratch card, which is passed as a flag
                // rather than through a separate callback.
                if(request.containsHeader((byte) 10) && request.getHeader((byte) 10).getValue()[0] == 1)
                {
                    isScratchCard = true;
                }
                dialog.Event.onMultipleMessageReceived(new ClientMessage(request),img,isScratchCard);


            }else if(request.Event.getInt64() ==EVENT_ONAUDIO){

                // The voice is built from the raw bytes of header 18 and headers 21 and 19 as
                // longs; header 12 sets the offline flag, as it does for images.
                ClientVoice voice =  ClientVoice.createVoice4Receive(request.From.getInt64(),
                    request.getHeader((byte) 18).getValue(),
                    request.getHeader((byte) 21).getInt64(),
                    request.getHeader((byte) 19).getInt64());
                voice.init(request);
                if(request.containsHeader((byte) 12)){
                    voice.setIsOffline(request.getHeader((byte) 12).getInt64() == 1);
                    if(CinClient.getTracer() instanceof CinDebugTracer){
                         CinClient.getTracer().info("####MessageHandler receive voice Message header Expire:" + request.getHeader((byte) 12).getInt64()
                        + " messageid:" + voice.getMessageId().toString());
                    }
                }
                dialog.Event.onMultipleMessageReceived(new ClientMessage(request),voice);


            }else if(request.Event.getInt64() ==EVENT_ONFILE){
                ClientFile file = ClientFile.createFile4Receive(request.From.getInt64(),request.getHeader((byte) 23).getString(),
                    (int)request.getHeader((byte) 21).getInt64(),
                    (int)request.getHeader((byte) 19).getInt64(),
                    request.getHeader((byte) 18).getValue());
                file.init(request);
                // For a file, a first byte of 1 in header 10 raises the video callback instead of
                // the normal one.
                if(request.containsHeader((byte) 10) && request.getHeader((byte) 10).getValue()[0] ==1)
                {
                    dialog.Event.onMultipleMessageVideoReceived(new ClientMessage(request),file);
                }else{
                    dialog.Event.onMultipleMessageReceived(new ClientMessage(request),file);
                }
            }
        }else{

            // The text path also needs a resolved dialog; without one nothing is raised.
            if (dialog!=null)
            {
                ClientMessage msg = new ClientMessage(request);
                if (request.containsHeader((byte) 12)){
                    msg.setIsOffline(request.getHeader((byte) 12).getInt64() == 1);
                    if(CinClient.getTracer() instanceof CinDebugTracer){
                        CinClient.getTracer().info("####MessageHandler receive Message header Expire:" + request.getHeader((byte) 12).getInt64()
                        + " messageid:" + msg.getMessageId().toString());
                    }
                }

                // Collected from every header 22 of the transaction's request. The list stays
                // empty when there is none, and it is passed only to group callbacks.
                ArrayList<Long> indexList = new ArrayList<Long>();
                if (request.containsHeader((byte) 22)){
                    for (CinHeader header:transaction.request().getHeaders((byte) 22)){
                        indexList.add(header.getInt64());
                    }
                    if(indexList.size() > 0 && CinClient.getTracer() instanceof CinDebugTracer){
                        CinClient.getTracer().info("####Group receive Message header Index @@@");
                    }
                }
                // Fetion dialogs skip the type switch and always receive a plain message.
                if (request.containsHeader((byte) 10) && !(dialog instanceof CinFetionDialog))
                {
                    // The cast to byte and then to int sign-extends, so a first byte of 0xFF
                    // reaches case -1, and any unlisted value goes to default.
                    switch ((int)((byte)request.getHeader((byte) 10).getValue()[0]))
                    {
                        case 2:
                            // For a card, the second body (index 1) is a nested message with
                            // header 1 as the user id, 2 as the name and 3 as the mobile, so at
                            // least two bodies are needed.
                            CinMessage cardMessage = CinMessageReader.parse(request.getBodys().get(1).getValue());
                            long uid = cardMessage.getHeader((byte) 1).getInt64();
                            String uname = cardMessage.getHeader((byte) 2).getString();
                            String mobile = cardMessage.getHeader((byte) 3).getString();
                            // In every case a group dialog first gets header 3 as the message's
                            // source id, then its group-typed callback.
                            if (CinHelper.isGroupId(dialogId) )
                            {
                                msg.setSourceId(request.getHeader((byte) 3).getInt64());
                                ((CinGroup)dialog).Event.onCardMessageReceived(msg,uid,uname,mobile);
                            }else {
                                dialog.Event.onCardMessageReceived(msg,uid,uname,mobile);
                            }
                            break;
                        case 3:
                            // The raw bytes of header 7 are passed on unchanged.
                            byte[] emoticonByte = request.getHeader((byte) 7).getValue();
                            if (CinHelper.isGroupId(dialogId) )
                            {
                                msg.setSourceId(request.getHeader((byte) 3).getInt64());
                                ((CinGroup)dialog).Event.onEmoticonReceived(msg,emoticonByte);
                            }else {
                                dialog.Event.onEmoticonReceived(msg,emoticonByte);
                            }
                            break;
                        case -1:
                            if(CinClient.getTracer() instanceof CinDebugTracer){
                                CinClient.getTracer().info("####receive MessageType_ICBCMessage");
                            }

                            // The first body is read as a string and the second as raw bytes.
                            String ick = request.getBodys().get(0).getString();
                            byte[] icv = request.getBodys().get(1).getValue();
                            if (CinHelper.isGroupId(dialogId) )
                            {
                                msg.setSourceId(request.getHeader((byte) 3).getInt64());
                                ((CinGroup)dialog).Event.onICBCMessageReceived(msg,ick,icv);
                            }else {
                                dialog.Event.onICBCMessageReceived(msg,ick,icv);
                            }
                            break;
                        // Carries no payload beyond the message itself.
                        case 4:
                            if (CinHelper.isGroupId(dialogId) )
                            {
                                msg.setSourceId(request.getHeader((byte) 3).getInt64());
                                ((CinGroup)dialog).Event.onKissMessageReceived(msg);
                            }else {
                                dialog.Event.onKissMessageReceived(msg);
                            }
                            break;
                        case 1:
                            CinMessage loactionMessage = CinMessageReader.parse( request.getBodys().get(1).getValue());
                            // Each coordinate is a header value subtracted from a fixed base. For
                            // example, header 1 = 30000000 gives a longitude of 180000000 -
                            // 30000000 = 150000000, and header 2 = 40000000 gives a latitude of
                            // 90000000 - 40000000 = 50000000.
                            long longitude = 180000000L - loactionMessage.getHeader((byte) 1).getInt64();
                            long latitude = 90000000L - loactionMessage.getHeader((byte) 2).getInt64();
                            if (CinHelper.isGroupId(dialogId) )
                            {
                                msg.setSourceId(request.getHeader((byte) 3).getInt64());
                                ((CinGroup)dialog).Event.onLoactionMessageReceived(msg,longitude,latitude);
                            }else {
                                dialog.Event.onLoactionMessageReceived(msg,longitude,latitude);
                            }
                            break;
                        case 5:
                            // The text of the second body is passed as the rich-text content.
                            String content = request.getBodys().get(1).getString();

                            if (CinHelper.isGroupId(dialogId) )
                            {
                                msg.setSourceId(request.getHeader((byte) 3).getInt64());
                                ((CinGroup)dialog).Event.onRichTextMessageReceived(msg,content);
                            }else {
                                dialog.Event.onRichTextMessageReceived(msg,content);
                            }
                            break;
                        // Unknown types fall back to plain delivery; only groups also get the
                        // index list.
                        default:
                            if (CinHelper.isGroupId(dialogId) )
                            {
                                msg.setSourceId(request.getHeader((byte) 3).getInt64());
                                ((CinGroup)dialog).Event.onMessageReceived(msg,indexList);
                            }else {
                                dialog.Event.onMessageReceived(msg);
                            }
                            break;
                    }
                }else{
                    // With no header 10, or for a fetion dialog, the message gets the same plain
                    // delivery as the default case.
                    if (CinHelper.isGroupId(dialogId) )
                    {

                        msg.setSourceId( request.getHeader((byte) 3).getInt64());
                        ((CinGroup)dialog).Event.onMessageReceived(msg,indexList);
                    }else {
                        dialog.Event.onMessageReceived(msg);
                    }
                }

            }
        }
    }
}
