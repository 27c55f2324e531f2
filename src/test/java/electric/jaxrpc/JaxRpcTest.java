/*
 * Publishes two Calc services over HTTP on a free port once for the class. It sets the JAX-RPC
 * ServiceFactory property to this package's implementation and builds a Service from the calc
 * WSDL. The tests share that Service and its root. One test gets a typed port and redirects it to
 * the second service. One builds a dynamic Call by operation name. One checks that an unknown
 * operation and an unknown XML type are refused.
 */
package electric.jaxrpc;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.Stub;

import org.junit.BeforeClass;
import org.junit.Test;

import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.soap.Calc;
import electric.soap.ICalc;

/**
 * The JAX-RPC client against a service published over HTTP: a port from the WSDL and a
 * dynamic Call.
 */
public class JaxRpcTest {
    /**
     * Shared with portCallsTheService, which builds the calc2 endpoint from it.
     */
    private static String root;
    private static Service service;

    @BeforeClass
    public static void start() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            root = "http://localhost:" + socket.getLocalPort() + "/soap";
        }
        HTTP.startup(root);
        Registry.publish("calc", new Calc());
        Registry.publish("calc2", new Calc2());
        // ServiceFactory.newInstance reads this system property, so it must be set before the
        // factory is created.
        System.setProperty("javax.xml.rpc.ServiceFactory", "electric.jaxrpc.ServiceFactoryImpl");
        // The QName's namespace and local part must match the service name in the calc WSDL.
        service = ServiceFactory.newInstance().createService(new URL(root + "/calc.wsdl"), new QName("http://electric/wsdl/electric.soap.Calc/", "electric.soap.Calc"));
    }

    @Test
    public void portCallsTheService() throws Exception {
        // The port is a dynamic proxy that is also a Stub, which the cast on the next line relies
        // on.
        ICalc port = (ICalc) service.getPort(ICalc.class);
        assertEquals(5, port.add(2, 3));
        ((Stub) port)._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, root + "/calc2");
        // calc2 adds 100, so 2 and 3 give 105, not 5; that proves the endpoint property took
        // effect.
        assertEquals(105, port.add(2, 3));
    }

    /** The service at the endpoint that a port is pointed at by its property. */
    public static class Calc2 extends Calc {
        /**
         * Overrides add only, so a call can show which endpoint answered.
         */
        public int add(int a, int b) { return 100 + a + b; }
    }

    @Test
    public void dynamicCallInvokesByOperationName() throws Exception {
        Call call = service.createCall();
        // Only the operation name is set, with no addParameter or return type.
        call.setOperationName(new QName("add"));
        // invoke returns an Object, so the 7 is boxed and compared with equals; the result must be
        // an Integer.
        assertEquals(7, call.invoke(new Object[]{3, 4}));
        // A one-way call returns nothing, so no output values are left afterward.
        call.invokeOneWay(new Object[]{3, 4});
        assertTrue(call.getOutputValues().isEmpty());
    }

    @Test
    public void unknownOperationAndTypeAreRefused() throws Exception {
        Call call = service.createCall();
        call.setOperationName(new QName("nosuch"));
        try {
            call.invoke(new Object[]{1});
            fail("an unknown operation must be refused");
        } catch (RemoteException e) {
            // An unknown operation surfaces as a checked RemoteException whose message names the
            // cause.
            assertTrue(e.getMessage(), e.getMessage().contains("could not find operation"));
        }
        try {
            // An XML type with no mapping is refused at once with the unchecked JAXRPCException,
            // before any call is made.
            call.addParameter("x", new QName("urn:none", "noSuchType"), ParameterMode.IN);
            fail("an unknown type must be refused");
        } catch (JAXRPCException expected) {
        }
    }
}
