/*
 * Liveness endpoint that answers GET /v2/ping with 200 and no body.
 */
package com.bridalio.vault.api.v2;

import com.bridalio.vault.api.v2.documentation.ControllerDoc;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ControllerDoc("ping")
@RequestMapping("/v2")
public class PingController {
    @RequestMapping(
            value = "/ping",
            method = RequestMethod.GET
    )
    public ResponseEntity<Void> ping() {
        return new ResponseEntity<>(HttpStatus.OK);
    }
}
