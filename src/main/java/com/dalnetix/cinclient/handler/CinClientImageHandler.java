/*
 * Turns an inbound image notification (event 0x10) into a ClientImage and delivers it to the
 * dialog it belongs to. initialize must run first, because the client and the current user are
 * read from static fields. process checks the event and its required headers, reads the image size
 * from a nested message in the body, and picks a fetion, group or one-to-one dialog. It then
 * builds the image and raises either the scratch-card callback or the normal image callback on
 * that dialog.
 */
package com.dalnetix.cinclient.handler;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.CinDebugTracer;
import com.dalnetix.cinclient.CinHelper;
import com.dalnetix.cinclient.dialog.CinDialog;
import com.dalnetix.cinclient.dialog.CinGroup;
import com.dalnetix.cinclient.dialog.ClientImage;
import com.dalnetix.cinclient.service.CinUser;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;

public class CinClientImageHandler {
    /**
     * The current user, whose id becomes the owner of images that are not in a group.
     */
    private static CinUser _user;
    private static CinClient _client;

    public static void initialize(CinClient client,CinUser user) {
        _client = client;
        _user = user;
    }

    public static void process(CinRequest request,CinTransaction transaction){
        final long EVENT_ONIMAGE = 0x10;
        long dialogId ;
        CinHeader eventHeader = request.Event;
        // The event value is compared as a whole int64 with 0x10; a missing event header or any
        // other value leaves the request unhandled.
        if (eventHeader != null && eventHeader.getInt64()== EVENT_ONIMAGE)
        {
            // Header 5, whose raw bytes are passed on as md5, and the sender are both required,
            // otherwise the request is ignored.
            if (request.containsHeader((byte) 5) && request.From != null)
            {
                byte[] md5 = request.getHeader((byte) 5).getValue();

                dialogId = request.From.getInt64();
                Long id = 0l;
                Long cintId = 0l;
                CinMessage msg;
                CinHeader heightHeader;
                CinHeader widthHeader;
                ClientImage image = null;
                CinBody body;
                // The request body is itself an encoded message: its header 2 gives the width, its
                // header 3 the height, and its own body an optional caption.
                msg = CinMessageReader.parse(request.getBody().getValue());
                widthHeader = msg.getHeader((byte) 2);
                heightHeader = msg.getHeader((byte) 3);
                body = msg.getBody();

                // If either dimension is missing, the image is dropped with no callback.
                if (widthHeader == null || heightHeader == null)
                {

                    return;
                }
                Long imageHeight = heightHeader.getInt64();
                Long imageWidth = widthHeader.getInt64();
                long infoType = 0 ;

                if (request.containsHeader((byte) 6)){
                    infoType = request.getHeader((byte) 6).getInt64();
                }
                CinDialog dialog;

                // Dialogs are chosen in this order. Header 21 equal to 2 picks the fetion dialog,
                // even for a group id. Otherwise a group id picks the group and stores header 18
                // as its group message key. Anything else is looked up as a one-to-one dialog.
                if (request.containsHeader((byte) 21) &&
                    request.getHeader((byte) 21).getInt64()== 2){
                    dialog= _client.getFetion(dialogId);
                }else
                if (CinHelper.isGroupId(dialogId) )
                {
                    dialog= _client.getGroup(dialogId);
                    ((CinGroup)dialog).setGourpMsgKey( request.getHeader((byte) 18).getInt64());
                }else{
                    dialog = _client.getDialog(dialogId);
                }

                // When no dialog is found, the image is silently discarded.
                if(dialog != null){
                    if(CinHelper.isGroupId(dialogId) ){
                        // A group image is owned by the group id and takes header 3 as its sender
                        // id. Header 12 equal to 1 marks it offline, and any other value leaves it
                        // online.
                        image = ClientImage.createImage4Receive(dialogId,imageWidth.intValue(),imageHeight.intValue(),md5,infoType);
                        image.setSourceId(request.getHeader((byte) 3).getInt64());
                        if (request.containsHeader((byte) 12))
                        {
                            image.setIsOffline(request.getHeader((byte) 12).getInt64() == 1);
                            if(CinClient.getTracer() instanceof CinDebugTracer){
                                CinClient.getTracer().info("####ImageHandler receive Group image Message header Expire:" + request.getHeader((byte) 12).getInt64()
                                    + " messageid:" + image.getMessageId().toString());
                            }
                        }
                        // The caption is set only when the nested body has non-empty text.
                        if (body !=null && body.getValue()!=null && !body.getString().equals("")){

                            image.setMessage( body.getString());
                        }
                        // A first byte of 1 in header 10 routes the image to the scratch-card
                        // callback; a missing header or any other byte gives the normal image
                        // callback.
                        if (request.containsHeader((byte) 10) &&
                            request.getHeader((byte) 10).getValue() !=null &&
                             ((byte)(request.getHeader((byte) 10).getValue()[0])) == 1){
                            ((CinGroup)dialog).Event.onScratchCardImageReceived(image);
                        }else{
                            ((CinGroup)dialog).Event.onImageReceived(image);
                        }
                    }else{
                        // A one-to-one image is owned by the current user's id and gets no source
                        // id.
                        image  = ClientImage.createImage4Receive(_user.getUserId() ,imageWidth.intValue(),imageHeight.intValue(),md5,infoType);
                        if (request.containsHeader((byte) 12)){
                            image.setIsOffline(request.getHeader((byte) 12).getInt64() == 1);
                            if(CinClient.getTracer() instanceof CinDebugTracer){
                                 CinClient.getTracer().info("####ImageHandler receive image Message header Expire:" + request.getHeader((byte) 12).getInt64()
                                    + " messageid:" + image.getMessageId().toString());
                            }
                        }
                        if (body !=null && body.getValue()!=null && !body.getString().equals("")){

                            image.setMessage( body.getString());
                        }
                        if (request.containsHeader((byte) 10) &&
                            request.getHeader((byte) 10).getValue() !=null &&
                             ((byte)(request.getHeader((byte) 10).getValue()[0])) == 1){
                            // Same rule as the group branch: a first byte of 1 in header 10 means
                            // a scratch card.
                            dialog.Event.onScratchCardImageReceived(image);
                        }else{
                            dialog.Event.onImageReceived(image);
                        }
                    }
                }

            }
        }

    }
}
