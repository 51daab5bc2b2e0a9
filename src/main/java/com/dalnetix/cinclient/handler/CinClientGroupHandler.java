/*
 * Dispatches an inbound group notification by the first byte of its event header, turns its
 * headers and bodies into client or group callbacks, and then answers the transaction. initialize
 * must run first, because process reaches the client only through the static field it sets. A join
 * notification goes to the client-wide event. Info, member-update and member-leave notifications
 * look up the CinGroup by the sender id through the group dialog manager, apply any version header
 * and then fire callbacks on that group's Event. Each of the four known events is answered with
 * 128 and any other event with -126; a request without an event header gets no response at all.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.CinGroupMember;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

import java.util.ArrayList;

public class CinClientGroupHandler {
    /**
     * Shared by every call to process and null until initialize runs; each known event case
     * dereferences it, and only the default case does not.
     */
    private static CinClient _client;

    public static void initialize(CinClient client) {
        _client = client;
    }

    public static void process(CinRequest request,CinTransaction transaction){

        CinHeader eventHeader = request.Event;
        // Stays -1 unless the handled case finds header 6, and that -1 is passed on to the
        // callbacks as the info type.
        long infoType = -1;
        final long OnGroupJoinned_EventId =0x10;
        final long OnGroupInfo_EventId =0x11;
        final long OnMemberUpdated_EventId =0x12;
        final long OnMemberLeaved_EventId =0x13;

        if (eventHeader!=null){
            // Only the first byte of the event value is used. The cast to byte and then to int
            // sign-extends it, so the codes 0x10 to 0x13 match bytes 16 to 19, and a byte with the
            // high bit set always falls to default.
            switch ((int)((byte)eventHeader.getValue()[0]))
            {

                case (int)OnGroupJoinned_EventId:

                    // The sender (From) is the group id. Headers 23, 22 and 19 are read without a
                    // presence check, while the version (18) and the info type (6) are optional
                    // and stay -1 when absent.
                    long groupId = request.From.getInt64();
                    String groupName = request.getHeader((byte) 23).getString();
                    long groupPortraitId = request.getHeader((byte) 22).getInt64();
                    long maxMember = request.getHeader((byte) 19).getInt64();
                    long version = -1;
                    if(request.containsHeader((byte) 18)) {
                        version = request.getHeader((byte) 18).getInt64();
                    }
                    if(request.containsHeader((byte) 6)){
                        infoType =request.getHeader((byte) 6).getInt64();
                    }
                    // The client event is raised before response 128 is sent, so the listener runs
                    // before the sender gets its answer.
                    _client.getEvent().onGroupJoinned(groupId,groupName,groupPortraitId,maxMember,version,infoType);

                    // 发送OnGroupJoinned消息回执
                    transaction.sendResponse((byte) 128);
                    if(CinClient.getTracer() instanceof CinDebugTracer){
                         CinClient.getTracer().info("####onGroupJoinned " );
                    }
                    break;

                case (int)OnGroupInfo_EventId:

                    // dialog is declared here and only assigned in the later cases, because all
                    // cases of one switch share a single scope; moving this declaration into a
                    // block would break those cases.
                    CinGroup dialog= (CinGroup)_client.getGroupDialogManager().get(transaction.request().From.getInt64());
                    if(request.containsHeader((byte) 6)){
                        infoType =request.getHeader((byte) 6).getInt64();
                    }
                    // Header 21 is stored as the group version before any update callback fires,
                    // so the listeners can read the new version.
                    if(request.containsHeader((byte) 21)) {
                        dialog.setGroupVersion(request.getHeader((byte) 21).getInt64());
                        if(CinClient.getTracer() instanceof CinDebugTracer){
                              CinClient.getTracer().info("####EVENT_GROUPINFOUPDATED Version:" + dialog.getGroupVersion());
                        }
                    }

                    // Defaults to -1 when header 3 is absent; the member-leave case reuses this
                    // same variable through the shared switch scope.
                    long sourceId=-1;
                    if(request.containsHeader((byte) 3)) {
                        sourceId = request.getHeader((byte) 3).getInt64();
                        if(CinClient.getTracer() instanceof CinDebugTracer){
                             CinClient.getTracer().info("####EVENT_GROUPINFOUPDATED sourceUserId:" + sourceId);
                        }
                    }
                    ArrayList<CinHeader> headers = request.getHeaders();
                    // Every header is scanned in order. A request with several 22, 23 or 19
                    // headers therefore sets the field and fires the matching callback once per
                    // header, and the last value wins.
                    for (CinHeader header:headers){
                        if (header.isTypeOf((byte) 22)){
                            dialog.setGroupPortrait(header.getInt64());
                            dialog.Event.OnGroupPortraitUpdated(dialog, sourceId, infoType);
                            if(CinClient.getTracer() instanceof CinDebugTracer){
                                 CinClient.getTracer().info("####OnGroupPortraitUpdated ");
                            }
                        }
                        if (header.isTypeOf((byte) 23)){
                            dialog.setGroupTopic(header.getString());
                            dialog.Event.OnGroupNameUpdated(dialog, sourceId, infoType);
                            if(CinClient.getTracer() instanceof CinDebugTracer){
                                 CinClient.getTracer().info("####OnGroupNameUpdated ");
                            }
                        }
                        if (header.isTypeOf((byte) 19)){
                            dialog.setGroupMaxMember(header.getInt64());
                            dialog.Event.OnGroupMaxMemberUpdated(dialog, sourceId, infoType);
                            if(CinClient.getTracer() instanceof CinDebugTracer){
                                 CinClient.getTracer().info("####OnGroupMaxMemberUpdated ");
                            }
                        }
                    }
                    // Sent only after all update callbacks have run.
                    transaction.sendResponse((byte) 128);
                    break;

                case (int)OnMemberUpdated_EventId:

                    dialog = (CinGroup)_client.getGroupDialogManager().get(transaction.request().From.getInt64());

                    // Each body holds a nested encoded message that becomes one member entry.
                    ArrayList<CinBody> bodys = request.getBodys();

                    if(request.containsHeader((byte) 6)){
                        infoType =request.getHeader((byte) 6).getInt64();
                    }
                    long sourceUserId = -1;
                    if(request.containsHeader((byte) 3)) {
                        sourceUserId = request.getHeader((byte) 3).getInt64();
                    }
                    if(request.containsHeader((byte) 21)) {
                        dialog.setGroupVersion(request.getHeader((byte) 21).getInt64());
                        if(CinClient.getTracer() instanceof CinDebugTracer){
                             CinClient.getTracer().info("####EVENT_BUDDYUPDATED Version:" + dialog.getGroupVersion());
                        }
                    }

                    ArrayList<CinGroupMember> groupMembers = new ArrayList<CinGroupMember>();
                    for (CinBody body : bodys)
                    {
                        CinGroupMember cginfo  = new CinGroupMember();

                        CinMessage msg = CinMessageReader.parse(body.getValue());

                        // Header 1 of the nested message is read without a presence check, while
                        // the nickname (5) and the info type (6) are set only when present. An
                        // empty body list still fires the callback, with an empty member list.
                        cginfo.setUserId(msg.getHeader((byte) 1).getInt64());
                        if(msg.containsHeader((byte) 5)){
                            cginfo.setGroupNickName(msg.getHeader((byte) 5).getString());
                        }
                        if(msg.containsHeader((byte) 6)){

                            cginfo.setGroupInfoType(msg.getHeader((byte) 6).getInt64());
                        }
                        groupMembers.add(cginfo);
                    }
                    dialog.Event.OnGroupMemberUpdated(dialog,groupMembers, sourceUserId, infoType);
                    transaction.sendResponse((byte) 128);
                    if(CinClient.getTracer() instanceof CinDebugTracer){
                         CinClient.getTracer().info("####OnGroupMemberUpdated ");
                    }
                    break;

                case (int)OnMemberLeaved_EventId:

                    dialog = (CinGroup)_client.getGroupDialogManager().get(transaction.request().From.getInt64());
                    // In this case header 22 carries member ids rather than a portrait, and every
                    // such header is collected.
                    ArrayList<CinHeader> memberHeaders= request.getHeaders((byte) 22);
                    ArrayList<Long> members = new ArrayList<Long>();
                    // The source id here comes from header 18, not header 3 as in the other cases.
                    // Both it and infoType start again at -1.
                    sourceId = -1;
                    infoType = -1;
                    if (request.containsHeader((byte) 18)){
                        sourceId = request.getHeader((byte) 18).getInt64();
                    }
                    if(request.containsHeader((byte) 6)){
                        infoType =request.getHeader((byte) 6).getInt64();
                    }
                    if(request.containsHeader((byte) 21)) {
                        dialog.setGroupVersion(request.getHeader((byte) 21).getInt64());
                        if(CinClient.getTracer() instanceof CinDebugTracer){
                             CinClient.getTracer().info("####EVENT_BUDDYLEAVED Version:" + dialog.getGroupVersion());
                        }
                    }

                    // Header 10 chooses the outcome: 0 reports the listed members as leaving, 1
                    // reports dissolution, and any other value fires nothing. Without header 10
                    // the group is treated as dissolved. Every path still answers with 128.
                    if (request.containsHeader((byte) 10)){
                        long lt = request.getHeader((byte) 10).getInt64();
                        for (CinHeader header:memberHeaders){
                            long uid = header.getInt64();
                            members.add(uid);
                        }
                        if(lt == 0 ){
                            dialog.Event.OnGroupMemberLeaved(dialog,members, sourceId, infoType);
                            if(CinClient.getTracer() instanceof CinDebugTracer){
                                 CinClient.getTracer().info("####OnGroupMemberLeaved ");
                            }
                        }else
                        if (lt == 1){

                            dialog.Event.onDissolutionGroupOK(dialog);
                            if(CinClient.getTracer() instanceof CinDebugTracer){
                                 CinClient.getTracer().info("####onDissolutionGroupOK ");
                            }
                        }
                    }else{
                        dialog.Event.onDissolutionGroupOK(dialog);
                        if(CinClient.getTracer() instanceof CinDebugTracer){
                             CinClient.getTracer().info("####onDissolutionGroupOK no header type ");
                        }
                    }


                    transaction.sendResponse((byte) 128);
                    break;

                default:

                    // Unrecognised event byte: no callback, answered with -126.
                    transaction.sendResponse((byte) -126);
                    break;
            }
        }



    }
}
