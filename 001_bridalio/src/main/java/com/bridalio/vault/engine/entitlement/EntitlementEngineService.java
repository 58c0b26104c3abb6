package com.bridalio.vault.engine.entitlement;

import com.bridalio.quota.api.OperationRequest;
import com.bridalio.vault.engine.OperationResult;
import com.bridalio.vault.engine.quota.SubjectQuotas;
import com.bridalio.vault.web.api.entitlement.v1.EntitlementResource;
import com.bridalio.vault.web.api.entitlement.v1.ReservationApiController;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Set;

public interface EntitlementEngineService {

    OperationResult createReservation(String tenantId, String customerId, String reservationId, String entitlementId, BigDecimal amount, Set<OperationRequest> operationRequests, String username,
            Long entitlementResourceId, Metadata metadata);

    OperationResult incrementReservation(String reservationId, String tenantId, String customerId, String entitlementId, BigDecimal amount, Set<OperationRequest> operationRequests, String userName,
            Long entitlementResourceId, Metadata metadata);

    OperationResult changeReservationState(String reservationId, String tenantId, String customerId, ReservationApiController.ReservationState reservationState, BigDecimal amount, Set<OperationRequest> operationRequests,
            String userName, Long entitlementResourceId, Metadata metadata);

    ReservationAmount getReservationAmount(String tenantId, String customerId, String entitlementId, Long entitlementResourceId, Metadata metadata);

    OperationResult cancelReservation(String tenantId, String customerId, String entitlementId, String reservationId, Long entitlementResourceId, Metadata metadata);

    EntitlementResource getEntitlementResource(String customer, String tenant, Long entitlementResourceId, Metadata metadata);

    SubjectQuotas getSubjectQuotas(String tenantId, String customerId, Metadata metadata);
}
