/*
 * Answers a device's question of whether the server knows a protocol number and which revisions it
 * offers for it. When a channel connects, before any authentication, it enables the features
 * negotiation protocol so the question can be asked. The request handler checks the requested id
 * against every number declared in the Protocol enum descriptor. For a known id, it copies the
 * revision numbers from the shared protocols context into the reply.
 */
package com.bridalio.spm.controllers;

import com.google.protobuf.DescriptorProtos;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.features.negotiation.GetProtocolRevisionNumberRequest;
import com.bridalio.fpb.features.negotiation.GetProtocolRevisionNumberResponse;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.FpbProtocolsContext;
import com.bridalio.fpb.server.controller.ChannelEvent;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleDefaultPublic;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.BOTH)
public class FeaturesNegotiationProtocolController {

    @Autowired
    private FpbProtocolsContext fpbProtocolsContext;

    @AccessibleDefaultPublic
    @RequestMapping(GetProtocolRevisionNumberRequest.class)
    public GetProtocolRevisionNumberResponse processGetProtocolRevisionNumberRequest(GetProtocolRevisionNumberRequest request) {
        boolean supported = false;
        int protoId = request.getProtocolId();
        // Linear scan over the enum's declared numbers. An id that no value has leaves supported
        // false, and the reply then carries only the id and false.
        for (DescriptorProtos.EnumValueDescriptorProto descriptorProto : Protocol.getDescriptor().toProto().getValueList()) {
            if (Objects.equals(descriptorProto.getNumber(), protoId)) {
                supported = true;
                break;
            }
        }
        GetProtocolRevisionNumberResponse.Builder response = GetProtocolRevisionNumberResponse.newBuilder()
                .setProtocolId(protoId).setProtocolSupported(supported);
        if (supported) {
            final FpbProtocolsContext.ProtocolOptions protocolOptions = fpbProtocolsContext.getProtocolOptions(protoId);
            // A known protocol with no options in the context is still reported as supported, but
            // both revision fields stay unset in the reply.
            if (protocolOptions != null) {
                response.setProtocolRevision(protocolOptions.protocol_revision);
                response.setMinimalSupportedRevision(protocolOptions.minimal_supported_revision);
            }
        }
        return response.build();
    }

    @ChannelEvent(type = ChannelEvent.Events.ChannelConnected)
    public void channelConnected(ChannelScope channelScope){
        // Enabled at connect time rather than after authentication, matching the public access
        // marker on the request handler.
        channelScope.enableProtocol(Protocol.FEATURES_NEGOTIATION);
    }
}
