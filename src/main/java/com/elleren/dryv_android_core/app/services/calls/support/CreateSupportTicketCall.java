/*
 * Submits a SupportTicket through ServiceBuilder's createSupportTicket and keeps the delegate that
 * receives the reply. The reply is left as an untyped ObjectNode instead of being mapped to a
 * model.
 */
package com.elleren.dryv_android_core.app.services.calls.support;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elleren.dryv_android_core.app.models.SupportTicket;
import com.elleren.dryv_android_core.app.services.ServiceBuilder;
import com.elleren.dryv_android_core.app.services.calls.BaseServiceCall;
import com.elleren.dryv_android_core.app.services.calls.ResponseDelegate;

public class CreateSupportTicketCall extends BaseServiceCall<ObjectNode>{

    public CreateSupportTicketCall(SupportTicket supportTicket, ResponseDelegate<ObjectNode> delegate){
        this.serviceCall = ServiceBuilder.getInstance().createSupportTicket(supportTicket);
        this.delegate = delegate;
    }
}
