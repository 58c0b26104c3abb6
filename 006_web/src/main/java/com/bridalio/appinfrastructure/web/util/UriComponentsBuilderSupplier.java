/*
 * Supplies URI builders rooted at a request's servlet mapping with a fixed path appended;
 * instances come only from relativePathBuilder, which rejects a null request or path.
 */
package com.bridalio.appinfrastructure.web.util;

import com.google.common.base.Supplier;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.Assert;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class UriComponentsBuilderSupplier implements Supplier<UriComponentsBuilder> {

    private final HttpServletRequest request;
    private final String path;

    private UriComponentsBuilderSupplier(HttpServletRequest request, String path) {
        this.request = request;
        this.path = path;
    }

    public static UriComponentsBuilderSupplier relativePathBuilder(HttpServletRequest request, String path) {
        Assert.notNull(request, "'request' cannot be null");
        Assert.notNull(path, "'path' cannot be null");
        return new UriComponentsBuilderSupplier(request, path);
    }

    @Override
    public UriComponentsBuilder get() {
        // A fresh builder per call, so changes a caller makes to one result do not leak into the
        // next get().
        UriComponentsBuilder builder = ServletUriComponentsBuilder.fromServletMapping(request).path(path);

        return builder;
    }
}
