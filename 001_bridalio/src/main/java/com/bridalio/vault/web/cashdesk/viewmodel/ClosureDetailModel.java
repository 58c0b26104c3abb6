/*
 * Extends the closure view with the closure's operations, each turned into an OperationModel built
 * from the given conversion service and URI builder supplier.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.google.common.collect.Lists;
import com.bridalio.appinfrastructure.web.util.UriComponentsBuilderSupplier;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;

import java.util.List;

import org.springframework.core.convert.ConversionService;
import org.springframework.util.Assert;

public class ClosureDetailModel extends ClosureModel {
    private final List<OperationModel> operations;

    public ClosureDetailModel(CashDeskClosure closure,
            ConversionService conversionService,
            UriComponentsBuilderSupplier uriBuilder) {
        super(closure, uriBuilder.get());
        Assert.notNull(closure, "'closure' cannot be null");
        Assert.notNull(uriBuilder, "'uriBuilder' cannot be null");
        // Guava's Lists.transform returns a lazy view: operation models are built on each access,
        // and later changes to the closure's operation list show through.
        this.operations = Lists.transform(closure.getOperations(),
                OperationModel.toOperationModel(conversionService, uriBuilder));
    }

    public List<OperationModel> getOperations() {
        return operations;
    }

}
