// Our own replacement (stubs): an SNMP session (command generator) over the added transport mappings, with synchronous
// requests (timeout, retries, request-id/msgID matching) for SNMPv1, v2c and v3 (engine discovery, time synchronisation).
package org.snmp4j;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntFunction;

import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.BerCodec;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.UsmSecurityStateReference;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.TransportListener;

/**
 * Sends requests synchronously and hands each received message to the waiting request whose
 * request-id or msgID it carries. Unlike SNMP4J's Snmp, it has no asynchronous send and no command
 * responders, so it acts only as a command generator.
 */
public class Snmp implements Session, TransportListener {

    private static final LogAdapter LOGGER = LogFactory.getLogger(Snmp.class);

    private final List<TransportMapping<?>> transportMappings = new CopyOnWriteArrayList<>();
    private final Map<Integer, MessageProcessingModel> messageProcessingModels = new ConcurrentHashMap<>();
    private final Map<Integer, Pending> pendingRequests = new ConcurrentHashMap<>();
    private final AtomicInteger nextID = new AtomicInteger(new SecureRandom().nextInt(Integer.MAX_VALUE / 2) + 1);

    /** An outstanding request: the security state its responses are checked with, and their queue. */
    private record Pending(Object securityState, BlockingQueue<MessageProcessingModel.Incoming> responses) {
    }

    public void addTransportMapping(TransportMapping<?> transportMapping) {
        transportMappings.add(transportMapping);
        transportMapping.addTransportListener(this);
    }

    public void addMessageProcessingModel(MessageProcessingModel model) {
        messageProcessingModels.put(model.getID(), model);
    }

    public MessageProcessingModel getMessageProcessingModel(int version) {
        return messageProcessingModels.get(version);
    }

    /** Lets every transport mapping that does not listen yet listen. */
    @Override
    public void listen() throws IOException {
        for (TransportMapping<?> tm : transportMappings) {
            if (!tm.isListening()) {
                tm.listen();
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Only the transports are closed here, so a send still waiting keeps waiting until its
        // timeout. SNMP4J's close instead answers pending requests with a null response and an
        // InterruptedException as the error.
        for (TransportMapping<?> tm : transportMappings) {
            tm.close();
        }
    }

    /**
     * Sends the request and waits for its response. On timeout the event's response is null; when the
     * transport cannot send (or the message cannot be built), the event carries the error.
     */
    @Override
    public <A extends Address> ResponseEvent<A> send(PDU pdu, Target<A> target) throws IOException {
        long start = System.nanoTime();
        A address = target.getAddress();
        @SuppressWarnings("unchecked")
        TransportMapping<A> tm = (TransportMapping<A>) transportFor(target);
        if (tm == null) {
            throw new IOException("No transport mapping for " + address.getClass().getSimpleName() + " " + address);
        }
        MessageProcessingModel mp = messageProcessingModels.get(target.getVersion());
        if (mp == null) {
            throw new IOException("SNMP version " + target.getVersion() + " is not enabled in this session");
        }
        if (pdu.getRequestID().getValue() == 0) {
            pdu.setRequestID(new Integer32(nextID.getAndIncrement()));
        }
        PDU response;
        try {
            response = mp instanceof MPv3 mpv3 ? sendV3(mpv3, tm, pdu, target)
                    : pduOf(exchange(tm, target, null, key -> ((MPv1) mp).prepareOutgoingMessage(target, pdu),
                    pdu.getRequestID().getValue()));
        } catch (IOException e) {
            return new ResponseEvent<>(this, address, pdu, null, e, System.nanoTime() - start);
        }
        return new ResponseEvent<>(this, address, pdu, response, null, System.nanoTime() - start);
    }

    private <A extends Address> PDU sendV3(MPv3 mp, TransportMapping<A> tm, PDU pdu, Target<A> target)
            throws IOException {
        UserTarget<A> userTarget = (UserTarget<A>) target;
        if (target.getSecurityModel() != SecurityModel.SECURITY_MODEL_USM) {
            return pduOf(exchange(tm, target, new UsmSecurityStateReference(),
                    msgID -> mp.prepareOutgoingMessage(msgID, userTarget, pdu, mp.getLocalEngineID(), null), -1));
        }
        if (mp.getUSM() == null) {
            throw new IOException("USM is not enabled in this session");
        }
        byte[] engineID = userTarget.getAuthoritativeEngineID().length > 0
                ? userTarget.getAuthoritativeEngineID() : mp.getEngineID(target.getAddress());
        for (int attempt = 0; ; attempt++) {
            if (engineID == null) {
                int requestID = nextID.getAndIncrement();
                MessageProcessingModel.Incoming report = exchange(tm, target, new UsmSecurityStateReference(),
                        msgID -> mp.prepareDiscoveryMessage(msgID, requestID), -1);
                if (report == null || report.securityParameters().getAuthoritativeEngineID().length == 0) {
                    return pduOf(report);
                }
                engineID = report.securityParameters().getAuthoritativeEngineID();
                mp.setEngineID(target.getAddress(), engineID);
            }
            byte[] authoritativeEngineID = engineID;
            UsmSecurityStateReference ssr = mp.getUSM().securityStateFor(userTarget, engineID);
            PDU response = pduOf(exchange(tm, target, ssr,
                    msgID -> mp.prepareOutgoingMessage(msgID, userTarget, pdu, authoritativeEngineID, ssr), -1));
            // a report of an unknown engine ID or of an engine time out of the window is answered once
            // by discovering the engine again, or by sending again with the reported (now known) time
            if (attempt > 0 || response == null || response.getType() != PDU.REPORT
                    || response.getVariableBindings().isEmpty()) {
                return response;
            }
            VariableBinding vb = response.getVariableBindings().get(0);
            if (vb.getOid().equals(SnmpConstants.usmStatsUnknownEngineIDs)) {
                engineID = null;
            } else if (!vb.getOid().equals(SnmpConstants.usmStatsNotInTimeWindows)) {
                return response;
            }
        }
    }

    private interface Encoder {
        byte[] encode(int key) throws IOException;
    }

    /**
     * Sends the message (again on each retry) and waits up to the target's timeout each time.
     * A fixed key (SNMPv1/v2c: the request-id) is used for all transmissions; with -1 each one gets a
     * new key (SNMPv3: the msgID).
     */
    private <A extends Address> MessageProcessingModel.Incoming exchange(TransportMapping<A> tm, Target<A> target,
            Object securityState, Encoder encoder, int fixedKey) throws IOException {
        Pending pending = new Pending(securityState, new ArrayBlockingQueue<>(1));
        List<Integer> keys = new ArrayList<>();
        try {
            for (int i = 0; i <= Math.max(0, target.getRetries()); i++) {
                int key = fixedKey == -1 ? nextID.getAndIncrement() : fixedKey;
                byte[] message = encoder.encode(key);
                keys.add(key);
                pendingRequests.put(key, pending);
                tm.sendMessage(target.getAddress(), message, null);
                MessageProcessingModel.Incoming incoming =
                        pending.responses().poll(Math.max(1, target.getTimeout()), TimeUnit.MILLISECONDS);
                if (incoming != null) {
                    return incoming;
                }
            }
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for a response", e);
        } finally {
            keys.forEach(pendingRequests::remove);
        }
    }

    private static PDU pduOf(MessageProcessingModel.Incoming incoming) {
        return incoming == null ? null : incoming.pdu();
    }

    private TransportMapping<?> transportFor(Target<?> target) {
        Class<?> addressClass = target.getAddress().getClass();
        List<TransportMapping<?>> candidates = new ArrayList<>();
        if (target.getPreferredTransports() != null) {
            candidates.addAll(target.getPreferredTransports());
        }
        candidates.addAll(transportMappings);
        for (TransportMapping<?> tm : candidates) {
            if (tm.getSupportedAddressClass() == addressClass) {
                return tm;
            }
        }
        for (TransportMapping<?> tm : candidates) {
            if (tm.getSupportedAddressClass().isAssignableFrom(addressClass)) {
                return tm;
            }
        }
        return null;
    }

    /** Decodes a message a transport received and hands it to the request it answers. */
    @Override
    public void processMessage(TransportMapping<?> sourceTransport, Address incomingAddress, ByteBuffer wholeMessage,
                               TransportStateReference tmStateReference) {
        byte[] message = new byte[wholeMessage.remaining()];
        wholeMessage.get(message);
        try {
            BERInputStream is = new BERInputStream(ByteBuffer.wrap(message));
            BerCodec.header(is, BerCodec.SEQUENCE);
            MessageProcessingModel mp = messageProcessingModels.get(BerCodec.decodeInteger(is));
            if (mp == null) {
                LOGGER.debug("Dropping a message of a version not enabled from " + incomingAddress);
                return;
            }
            IntFunction<Object> securityState = key -> {
                Pending p = pendingRequests.get(key);
                return p == null ? null : p.securityState();
            };
            MessageProcessingModel.Incoming incoming = mp.prepareIncomingMessage(message, securityState);
            Pending pending = incoming == null ? null : pendingRequests.get(incoming.key());
            // A message that answers no pending request, such as a trap or an incoming request, is
            // dropped here. SNMP4J's Snmp hands such messages to its registered command
            // responders.
            if (pending == null) {
                LOGGER.debug("Dropping an unexpected or unauthentic message from " + incomingAddress);
                return;
            }
            pending.responses().offer(incoming);
        } catch (IOException | RuntimeException e) {
            LOGGER.debug("Dropping an undecodable message from " + incomingAddress + ": " + e.getMessage());
        }
    }
}
