/*
 * Extracts the VAT already contained in a gross amount, reading the VAT percentage from
 * configuration on every call.
 */
package com.bridalio.vault.util;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.math.BigDecimal;
import java.math.MathContext;

import org.springframework.beans.factory.annotation.Autowired;

public class TaxUtil {
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    private static final int DB_PRECISION = 6;
    @Autowired
    private ConfigurationService configuration;

    public BigDecimal countTax(BigDecimal value) {
        BigDecimal vat = configuration.getProperty(ConfigurationProperties.VAT);
        BigDecimal taxCoef = HUNDRED.add(vat).divide(HUNDRED);
        // With VAT 20 and value 120, the coefficient is 1.2, the base 100 and the tax 20; the base
        // keeps six significant digits.
        BigDecimal taxBase = value.divide(taxCoef, new MathContext(DB_PRECISION));
        BigDecimal tax = value.subtract(taxBase);
        return tax;
    }
}
