/*
 * Exposes micro-transaction operations (reserve, settle, cancel a transaction, cancel a
 * reservation) by delegating to TransactionProcessingService. Each operation turns its outcome
 * into an OperationResult instead of letting exceptions escape. The shape is the same each time: a
 * TransactionProcessingException becomes a processing error, any other exception becomes a
 * wrong-input result, and a returned TransactionInfo becomes ok or duplicate according to its
 * status. getReservedAmount is different: it reads the open transaction through TransactionService
 * and rethrows a missing one as TransactionNotFoundException.
 */
package com.bridalio.vault.service.api;

import com.bridalio.vault.api.MicroTransactionService;
import com.bridalio.vault.api.TransactionNotFoundException;
import com.bridalio.vault.domain.audit.ReservationCancellationRequester;
import com.bridalio.vault.engine.OperationResult;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.TransactionProcessingException;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.service.transaction.TransactionInfo;
import com.bridalio.vault.service.transaction.TransactionService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@SuppressWarnings({"SpringJavaInjectionPointsAutowiringInspection", "SpringJavaAutowiredMembersInspection"})
@Service
public class RemoteMicroTransactionServiceImpl implements MicroTransactionService {
	@Autowired
	private TransactionProcessingService transactionProcessingService;
	@Autowired
	private TransactionService transactionService;

	@Override
	public BigDecimal getReservedAmount(String transactionId,Long merchantAccountId){
		try {
			// Returns the amount of the open transaction this merchant holds under that id.
			// Exceptions other than EntityNotFoundException propagate unchanged.
			return transactionService.getOpenTransaction(merchantAccountId,transactionId).getAmount();
		} catch (EntityNotFoundException e) {
			throw new TransactionNotFoundException(e.getMessage());
		}
	}

	@Override
	public OperationResult reserve(String customerGuid, String userId, Long merchantAccountId, String transactionId, String reservationId, BigDecimal amount, String description, Metadata metadata) {
		try {
			TransactionInfo transactionInfo = transactionProcessingService.microReserve(customerGuid, userId, merchantAccountId, transactionId, reservationId, amount, description, metadata);
			return mapTransactionInfo(transactionInfo);
		} catch (TransactionProcessingException e){
			// Failures raised while processing are returned as a processing error with their
			// message, not thrown.
			return OperationResult.processingError(e.getMessage());
		} catch (Exception e){
			// Every other exception, unchecked ones included, ends here as a wrong-input result
			// carrying its message.
			return OperationResult.wrongInput(e.getMessage());
		}
	}

	@Override
	public OperationResult settle(String userId, Long merchantAccountId, String transactionId, BigDecimal settlementAmount, String description, Metadata metadata) {
		try {
			TransactionInfo transactionInfo = transactionProcessingService.settle(userId, merchantAccountId, transactionId, settlementAmount, description, metadata);
			return mapTransactionInfo(transactionInfo);
		} catch (TransactionProcessingException e) {
			return OperationResult.processingError(e.getMessage());
		} catch (Exception e){
			return OperationResult.wrongInput(e.getMessage());
		}
	}

	@Override
	public OperationResult cancelTransaction(String userId, Long merchantAccountId, String transactionId, String description, Metadata metadata) {
		try {
			TransactionInfo transactionInfo = transactionProcessingService.cancelTransaction(userId, merchantAccountId, transactionId, description, metadata);
			return mapTransactionInfo(transactionInfo);
		} catch (TransactionProcessingException e) {
			return OperationResult.processingError(e.getMessage());
		} catch (Exception e){
			return OperationResult.wrongInput(e.getMessage());
		}
	}

	@Override
	public com.bridalio.vault.engine.OperationResult cancelReservation(Long merchantAccountId, String transactionId, String reservationId, String description, Metadata metadata) {
		try {
			// On this path the cancellation is always recorded with the API_USER requester; the
			// caller cannot choose another.
			TransactionInfo transactionInfo = transactionProcessingService.cancelReservation(merchantAccountId, transactionId, reservationId, description, ReservationCancellationRequester.API_USER, metadata);
			return mapTransactionInfo(transactionInfo);
		} catch (TransactionProcessingException e) {
			return OperationResult.processingError(e.getMessage());
		} catch (Exception e){
			return OperationResult.wrongInput(e.getMessage());
		}
	}

	// Only a SUCCESS status maps to ok; every other status is reported as duplicate. Either way
	// the result carries the id and the creation time, converted from Joda DateTime to
	// java.util.Date.
	private com.bridalio.vault.engine.OperationResult mapTransactionInfo(TransactionInfo transactionInfo) {
		return transactionInfo.getStatus() == TransactionInfo.TransactionStatus.SUCCESS ?
				OperationResult.ok(transactionInfo.getId(), transactionInfo.getCreatedDate().toDate()) :
				OperationResult.duplicate(transactionInfo.getId(), transactionInfo.getCreatedDate().toDate());
	}
}
