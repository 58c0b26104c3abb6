/*
 * Negotiates which cash items a device's recharging session may accept. The device sends the cash
 * descriptors it supports, and these are converted to domain descriptors and passed with the
 * session id to the recharging service. The configuration the service returns is converted back to
 * protocol descriptors and sent in the reply under the same session id. Both conversions copy the
 * same ten fields: amounts go through the balance service's grade conversion, and states and money
 * types go through EnumConverter between the protocol and domain enums. The configuration protocol
 * is enabled on a channel when a user authenticates, not merely the device.
 */
package com.bridalio.spm.controllers;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.UserAuthenticated;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.spm.recharging.MoneyType;
import com.bridalio.fpb.spm.recharging.configuration.CashItemState;
import com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateRequest;
import com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateResponse;
import com.bridalio.spm.domain.CashDescriptor;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.spm.services.SpmBalanceService;
import com.bridalio.spm.services.SpmRechargingService;
import com.bridalio.vault.util.EnumConverter;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.MAIN)
public class SpmRechargingConfigurationProtocolController {
    @Autowired
    private SpmRechargingService rechargingService;
    @Autowired
    private SpmBalanceService balanceService;

    @AccessibleByAuthenticatedDevice
    @RequestMapping(CashSupportUpdateRequest.class)
    public CashSupportUpdateResponse processSpmRechargingConfigurationRequest(CashSupportUpdateRequest request, ChannelScope channelScope) {

        // Conversion appends in iteration order, so the domain list keeps the order of the
        // device's list.
        Collection<CashDescriptor> supported = convertToService(request.getCashSupportStateList());
        Collection<CashDescriptor> cfg = rechargingService.getSpmRechargingConfiguration(supported, request.getRechargingSessionId());
        Collection<com.bridalio.fpb.spm.recharging.configuration.CashDescriptor> enabled = convertToFpb(cfg);
        final CashSupportUpdateResponse.Builder response = CashSupportUpdateResponse.newBuilder();
        response.setRechargingSessionId(request.getRechargingSessionId());
        // Each descriptor the service returns becomes one entry; an empty configuration yields a
        // reply carrying only the session id.
        for (com.bridalio.fpb.spm.recharging.configuration.CashDescriptor moneyDescriptor : enabled) {
            response.addCashSupportUpdate(moneyDescriptor);
        }

        return response.build();
    }

    /**
     * Builds protocol descriptors from domain ones into a list presized to the input count,
     * keeping input order. Protobuf builder setters throw NullPointerException on null, so every
     * string field of each domain descriptor must be non-null here.
     */
    private Collection<com.bridalio.fpb.spm.recharging.configuration.CashDescriptor> convertToFpb(Collection<CashDescriptor> supported) {
        ArrayList<com.bridalio.fpb.spm.recharging.configuration.CashDescriptor> ret = new ArrayList<com.bridalio.fpb.spm.recharging.configuration.CashDescriptor>(supported.size());
        for (CashDescriptor src : supported) {
            com.bridalio.fpb.spm.recharging.configuration.CashDescriptor.Builder b = com.bridalio.fpb.spm.recharging.configuration.CashDescriptor.newBuilder();
            b.setId(src.getId());
            b.setCurrencyIsoCode(src.getCurrencyIsoCode());
            // Applies the opposite direction of the amount conversion used in convertToService.
            b.setValue(balanceService.convertToValueWithGrade(src.getValue()));
            b.setState(EnumConverter.convert(src.getState(), CashItemState.class));
            b.setType(EnumConverter.convert(src.getType(), MoneyType.class));
            b.setDescription(src.getDescription());
            b.setValidatorManufacturer(src.getValidatorManufacturer());
            b.setValidatorProductCode(src.getValidatorProductCode());
            b.setValidatorSwRevision(src.getValidatorSwRevision());
            b.setValidatorCurrencyRevision(src.getValidatorCurrencyRevision());
            ret.add(b.build());
        }
        return ret;
    }

    /**
     * Builds domain descriptors field by field. State and type map to the domain CashItemState and
     * vault MoneyType enums, which are separate types from the protocol enums with the same simple
     * names.
     */
    private Collection<CashDescriptor> convertToService(Collection<com.bridalio.fpb.spm.recharging.configuration.CashDescriptor> list) {
        ArrayList<CashDescriptor> ret = new ArrayList<CashDescriptor>(list.size());
        for (com.bridalio.fpb.spm.recharging.configuration.CashDescriptor cashDescriptor : list) {
            CashDescriptor domain = new CashDescriptor();
            domain.setId(cashDescriptor.getId());
            domain.setCurrencyIsoCode(cashDescriptor.getCurrencyIsoCode());
            domain.setValue(balanceService.convertFromValueWithGrade(cashDescriptor.getValue()));
            domain.setState(EnumConverter.convert(cashDescriptor.getState(), com.bridalio.spm.domain.CashItemState.class));
            domain.setType(EnumConverter.convert(cashDescriptor.getType(), com.bridalio.vault.domain.spm.MoneyType.class));
            domain.setDescription(cashDescriptor.getDescription());
            domain.setValidatorManufacturer(cashDescriptor.getValidatorManufacturer());
            domain.setValidatorProductCode(cashDescriptor.getValidatorProductCode());
            domain.setValidatorSwRevision(cashDescriptor.getValidatorSwRevision());
            domain.setValidatorCurrencyRevision(cashDescriptor.getValidatorCurrencyRevision());
            ret.add(domain);
        }
        return ret;
    }


    /**
     * Hooked to the user-authenticated event rather than device authentication, so this protocol
     * is enabled only when a user authentication event fires for the channel.
     */
    @UserAuthenticated
    public void userAuthenticated(ChannelScope channelScope) {
        channelScope.enableProtocol(Protocol.SPM_RECHARGING_CONFIGURATION);
    }

}
