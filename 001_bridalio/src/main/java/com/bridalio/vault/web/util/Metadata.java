package com.bridalio.vault.web.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-value pairs describing the origin of a request; stored with the audit events the request causes.
 * The keys and values of the program's own requests come from the {@code yps.request.metadata.*} properties.
 */
public class Metadata {

    public static String YPS_GUI_METADATA_KEY = "source";
    public static String YPS_GUI_METADATA_VALUE = "gui";
    public static String YPS_SCHEDULER_METADATA_KEY = "source";
    public static String YPS_SCHEDULER_METADATA_VALUE = "scheduler";
    public static String YPS_SPM_METADATA_KEY = "spmRechargingSessionId";

    private final Map<String, String> values;

    public Metadata(Map<String, String> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public static Metadata empty() {
        return new Metadata(Collections.<String, String>emptyMap());
    }

    public static Metadata ypsGuiMetadata() {
        return new Metadata(Collections.singletonMap(YPS_GUI_METADATA_KEY, YPS_GUI_METADATA_VALUE));
    }

    public static Metadata ypsSchedulerMetadata() {
        return new Metadata(Collections.singletonMap(YPS_SCHEDULER_METADATA_KEY, YPS_SCHEDULER_METADATA_VALUE));
    }

    public static Metadata ypsSpmRechargingMetadata(Long rechargingSessionId) {
        return new Metadata(Collections.singletonMap(YPS_SPM_METADATA_KEY, String.valueOf(rechargingSessionId)));
    }

    public Map<String, String> getValues() {
        return values;
    }
}
