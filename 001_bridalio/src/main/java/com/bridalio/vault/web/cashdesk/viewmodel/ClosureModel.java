/*
 * Wraps a cash desk closure for display, with names, period, final balance and a link to its
 * detail page. The link is built once in the constructor from the given URI builder plus
 * "/closure/<id>", then encoded. toClosureModel adapts this for collection transforms and asks the
 * supplier for a builder once per closure.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.google.common.base.Function;
import com.bridalio.appinfrastructure.web.util.UriComponentsBuilderSupplier;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;

import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.springframework.util.Assert;
import org.springframework.web.util.UriComponentsBuilder;

public class ClosureModel {

    private CashDeskClosure closure;
    private String location;

    public ClosureModel(CashDeskClosure closure, UriComponentsBuilder uriBuilder) {
        Assert.notNull(closure, "'closure' cannot be null");
        Assert.notNull(uriBuilder, "'uriBuilder' cannot be null");
        this.closure = closure;
        // path() appends to the builder it is given, so reusing one builder would stack segments;
        // for a closure with id 42 this appends "/closure/42" to the builder's path.
        this.location = uriBuilder.path("/closure/" + closure.getId()).build().encode().toUriString();
    }

    public static Function<CashDeskClosure, ClosureModel> toClosureModel(final UriComponentsBuilderSupplier uriBuilder) {
        return new Function<CashDeskClosure, ClosureModel>() {

            @Override
            public ClosureModel apply(CashDeskClosure event) {
                // get() is called once for each closure, so every location starts from the builder
                // the supplier returns rather than from one already extended.
                return new ClosureModel(event, uriBuilder.get());
            }
        };
    }

    public String getCashDesk() {
        return closure.getCashDesk().getName();
    }

    public String getOperator() {
        return closure.getOperator().getName();
    }

    public DateTime getFromDate() {
        return closure.getFromDate();
    }

    public DateTime getToDate() {
        return closure.getToDate();
    }

    public BigDecimal getFinalBalance() {
        return closure.getFinalBalance();
    }

    public String getLocation() {
        return location;
    }
}
