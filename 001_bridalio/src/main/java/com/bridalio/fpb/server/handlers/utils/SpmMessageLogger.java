/*
 * Appends a readable trace of protocol traffic to the text file named by the spm.dumpfile
 * property, so each exchange can be read back later. init must run first: it opens the file in
 * append mode, and it is the only place the shared writer is set. When no file name is set, or
 * opening the file fails, the writer stays null and every dump method does nothing. Received and
 * sent messages share one formatter that writes a header line, a field-by-field dump of the
 * payload and an end marker, then flushes.
 */
package com.bridalio.fpb.server.handlers.utils;

import com.google.protobuf.Message;
import com.bridalio.fpb.Header;
import com.bridalio.fpb.MessageTag;
import com.bridalio.fpb.protobuf.IncomingFPBMessage;
import com.bridalio.fpb.protobuf.OutgoingFPBMessage;
import com.bridalio.vault.util.PaymentSystemMDC;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * I place debug logs to a text file.
 *
 */
public class SpmMessageLogger {

    /**
     * Null until init opens the dump file, so a null writer turns logging off. Each dump method
     * writes to it and flushes it.
     */
    private Writer writer;
    private static final Logger logger = LoggerFactory.getLogger(SpmMessageLogger.class);

    /**
     * An empty or missing value leaves logging off; setDumpfile can set it instead, but only
     * before init runs.
     */
    @Value("${spm.dumpfile}")
    private String dumpfile;

    /**
     * Opens with append=true, so each server start adds a banner to the old content instead of
     * wiping it. Any failure is logged without the exception, and the writer stays null.
     */
    @PostConstruct
    public void init() {
        try {
            if (dumpfile !=null && !dumpfile.isEmpty()) {
                writer = new FileWriter(new File(dumpfile), true);
                writer.write("\n\n\n------------------ Server started at '" + new Date() + "' ----------------------- \n\n\n");
                writer.flush();
            }
        } catch (Exception e) {
            logger.error("Failed to open dump file '{}'", dumpfile);
        }
    }

    /**
     * Only the payload is dumped, with the "received" label.
     */
    public void dumpReceived(Header header, IncomingFPBMessage message) {
        if (writer != null) {
            dump("received", header, message.getPayload());
        }
    }

    /**
     * Mirrors dumpReceived with the "sent" label, so both directions share one format.
     */
    public void dumpSent(Header header, OutgoingFPBMessage message) {
        if (writer != null) {
            dump("sent", header, message.getPayload());
        }
    }

    private void dump(String direction, Header header, Object message) {
        try {
            // The first line holds direction;tag;ticket;protocol;connection type read from the
            // MDC;time, and the multi-line reflection dump of the payload follows it.
            String msg = String.format("%s;%s;%s;%s;%s;%s\n%s\n::END\n\n",
                    direction,
                    header.getMessageTag().name(),
                    header.getTicket(),
                    header.getProtocol().name(),
                    PaymentSystemMDC.get(PaymentSystemMDC.Key.SPM_CONNECTION_TYPE),
                    new Date(),
                    ReflectionToStringBuilder.toString(message, ToStringStyle.MULTI_LINE_STYLE)
            );

            // Every newline, including the trailing ones, gets a direction mark and the ticket
            // after it; for a REQUEST with ticket 42 each later line starts with "> 42" and a tab,
            // and any other tag gives "< 42". This lets interleaved exchanges be grepped apart.
            msg = msg.replace("\n", String.format("\n%s %s\t", (header.getMessageTag().equals(MessageTag.REQUEST)) ? ">" : "<", header.getTicket()));
            writer.write(msg);
            // These two newlines are written after the replace, so they get no ticket prefix and
            // split entries visually.
            writer.write("\n\n");
            writer.flush();
        } catch (IOException e) {
            // Write errors are only logged, so a full disk never interrupts message handling.
            logger.error("Failed to dump", e);
        }
    }

    /**
     * Dumps a message pulled out of a signed wrapper, without header data or the ticket prefix.
     */
    public void dumpSigned(Message message) {
        if (writer != null) {
            try {
                writer.write("Extracted signed message:\n");
                writer.write(ReflectionToStringBuilder.toString(message, ToStringStyle.MULTI_LINE_STYLE));
                writer.write("\n:END\n\n");
                writer.flush();
            } catch (IOException e) {
                logger.error("Failed to dump", e);
            }
        }
    }

    public void setDumpfile(String dumpfile) {
        this.dumpfile = dumpfile;
    }

}
