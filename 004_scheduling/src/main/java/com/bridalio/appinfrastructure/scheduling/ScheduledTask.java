/*
 * Unit of scheduled work that runs with a parameter map; its identifier defaults to the
 * implementing class's simple name.
 */
package com.bridalio.appinfrastructure.scheduling;

import java.util.Map;

public interface ScheduledTask {
    
    void execute(Map<String, Object> taskParameters);
    
    default String getTaskIdentifier() {
        return getClass().getSimpleName();
    }
    
}
