/*
 * Applies a parsed XML configuration document to the runtime's static defaults and shared
 * application context, then starts subsystems and, on a server, deployed services. configure first
 * hands the document to EXMLPlus, registers a list of classes under the application context's
 * classes key, and copies selected system properties into that context. It then runs each
 * configure step against the root element in a fixed order, starts the listed subsystems by
 * reflection and runs any invoke commands. Most steps change a default only when the matching
 * child element exists, so an absent element leaves the earlier value in place, and the static
 * Class fields serve as a lazily filled lookup cache.
 */
package electric.glue.config;

import electric.application.AnonymousApp;
import electric.application.Application;
import electric.application.service.IInitializer;
import electric.application.service.ServiceDescriptor;
import electric.application.service.ServiceLauncher;
import electric.getpost.wsdl.HTTPWSDLFactory;
import electric.holder.Holders;
import electric.jaxrpc.JAXHolderType;
import electric.net.channel.ChannelPool;
import electric.net.socket.ISocketFactory;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.net.socket.SocketServer;
import electric.net.socket.ssl.SSLSocketFactory;
import electric.security.IRealm;
import electric.security.Realms;
import electric.service.wrapper.ServiceWrapper;
import electric.servlet.HTTPContext;
import electric.servlet.httpget.HTTPGetServlet;
import electric.servlet.sessions.HTTPSession;
import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPEncodings;
import electric.soap.SOAPReference;
import electric.soap.http.SOAPHTTPReference;
import electric.soap.wsdl.SOAPBinding;
import electric.util.Context;
import electric.util.ContextUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.command.Commands;
import electric.util.directory.MonitoredRoot;
import electric.util.io.StreamSource;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.util.mime.MultipartBuilder;
import electric.util.path.Paths;
import electric.util.product.IProductConfig;
import electric.util.product.Product;
import electric.util.product.ProductInfo;
import electric.util.proxy.platform.PlatformProxyFactory;
import electric.util.reflect.Creator;
import electric.util.thread.ThreadPool;
import electric.webserver.WebServer;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Nodes;
import electric.xml.config.EXMLPlus;

import java.util.Enumeration;

public final class GLUEStd implements IProductConfig {
    private static final String PRODUCTNAME = "GLUE standard";
    private static final int PRODUCTID = 1;
    private static final int MAJOR_VERSION = 3;
    private static final int MINOR_VERSION = 2;
    private static final int PATCH_VERSION = 3;
    /**
     * Built once from the constants above and handed back unchanged by getProductInfo, so every
     * caller shares this one instance.
     */
    private static final ProductInfo PRODUCTINFO = new ProductInfo(PRODUCTNAME, PRODUCTID, MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION);
    private static final long STARTUP_EVENT = Log.getCode("STARTUP");
    private static final long ERROR_EVENT = Log.getCode("ERROR");
    /**
     * Each row pairs a system property name with the key it is stored under in the application
     * context; for example the proxy host system property becomes httpProxyHost, the same key
     * configureHTTPProxy later copies from the config element, and that copy runs after this one.
     */
    private static final String[][] systemProps = { { "electric.apphome", "electric.apphome" }, { "http.proxyHost", "httpProxyHost" }, { "http.proxyPort", "httpProxyPort" }, { "http.proxyUser", "httpProxyUser" }, { "http.proxyPassword", "httpProxyPassword" } };
    /**
     * Fully qualified names of classes whose static no-argument startup method startSubSystems
     * calls in this array order; a name whose class cannot be loaded is skipped.
     */
    private static final String[] subsystems = { "electric.xml.io.Mappings", "electric.registry.Registry", "electric.http.loader.HTTPResourceLoader", "electric.soap.wsdl.SOAPWSDLFactory", "electric.wsdl.WSDL", "electric.soap.http.SOAPHTTPHandler", "electric.wsdl.handler.WSDLHandler", "electric.getpost.GetPostHandler", "electric.template.esp.ESPHandler" };
    /**
     * Cache slots filled on first use by the ternary expressions in cacheClasses and
     * configureUDDI: a null slot is filled through classForName, and later calls reuse the stored
     * Class instead of looking it up again.
     */
    static Class enumerationClass;
    static Class registryClass;
    static Class compoundRegistryClass;
    static Class webServerClass;
    static Class streamSourceClass;
    static Class serviceDescriptorClass;
    static Class platformProxyFactoryClass;
    static Class mimeTypesClass;
    static Class httpGetServletClass;
    static Class serviceWrapperClass;
    static Class wsdlClass;
    static Class soapReferenceClass;
    static Class soapHttpReferenceClass;
    static Class soapEncodingsClass;
    static Class multipartBuilderClass;
    static Class httpSessionClass;
    static Class httpContextClass;
    static Class socketChannelClass;
    static Class socketFactoriesClass;
    static Class monitoredRootClass;
    static Class applicationClass;
    static Class channelPoolClass;
    static Class servletServerClass;
    static Class threadPoolClass;
    static Class socketServerClass;
    static Class httpWsdlFactoryClass;
    static Class httpServletUtilClass;
    static Class holdersClass;

    public GLUEStd() {
    }

    /**
     * Order matters here: EXMLPlus sees the document before its root is read, and system
     * properties reach the context before the configure steps, so the proxy entries from the
     * config element are copied after the system values. Realms are added before the default realm
     * is named, and subsystems start only after every static default is set. Services are launched
     * only when this process is a server and runServices is true; the startup log line also needs
     * the server flag and startup logging.
     */
    public void configure(final Document configDoc, final String configName, final boolean runServices) throws Throwable {
        // Gets the document, its name and the runServices flag unchanged; anything it throws ends
        // configure before any later step runs.
        new EXMLPlus().configure(configDoc, configName, runServices);
        final Element config = configDoc.getRoot();
        cacheClasses();
        ContextUtil.copySystemProperties(GLUEStd.systemProps, Context.application());
        this.configureDeployment(config);
        this.configureThreadPool(config);
        this.configureSockets(config);
        this.configureSecurity(config);
        this.configureSessions(config);
        this.configureSOAPMessaging(config);
        this.configureWSDL(config);
        this.configureRegistry(config);
        this.configureWebServer(config);
        this.configureHTTP(config);
        this.configureHTTPProxy(config);
        this.configureUtils(config);
        this.configureServices(config);
        this.configureRealms(config);
        this.configureDefaultRealm(config);
        this.configureHolders(config);
        this.configureUDDI(config);
        // Runs after every setter above, so each startup call happens with the configured defaults
        // already in place.
        this.startSubSystems();
        // Invoke commands are the last configuration step and run after subsystems have started.
        this.executeCommands(config);
        if (GLUEConfig.isServer() && Log.isLogging(GLUEStd.STARTUP_EVENT)) {
            Log.log(GLUEStd.STARTUP_EVENT, Product.getDescription());
        }
        if (GLUEConfig.isServer() && runServices) {
            // The path returned by getElectricWebInfPath is joined to the services name with no
            // separator added.
            ServiceLauncher.startServices(Paths.getElectricWebInfPath() + "services");
            AnonymousApp.application.start();
        }
    }

    /**
     * Always returns null; no text is added beyond the product description.
     */
    public String getExtraDescription() {
        return null;
    }

    public ProductInfo getProductInfo() {
        return GLUEStd.PRODUCTINFO;
    }

    /**
     * Runs each invoke element's text as a command in document order; the first command that
     * throws ends the loop and its Throwable propagates out of configure.
     */
    private void executeCommands(final Element config) throws Throwable {
        final Enumeration en = config.getElements("invoke");
        while (en.hasMoreElements()) {
            Commands.invoke(((Element) en.nextElement()).getString());
        }
    }

    /**
     * syncCycle is set only when present, but hot deployment is always set: a missing hotDeploy
     * element turns it on, so it stays off only when the config says false.
     */
    public void configureDeployment(final Element config) {
        if (config.hasElement("syncCycle")) {
            MonitoredRoot.setSyncCycle(config.getInt("syncCycle"));
        }
        if (config.hasElement("hotDeploy")) {
            Application.setHotDeploy(config.getBoolean("hotDeploy"));
        } else {
            Application.setHotDeploy(true);
        }
    }

    public void configureThreadPool(final Element config) {
        if (config.hasElement("threadPoolSize")) {
            ThreadPool.setDefaultMaxThreads(config.getInt("threadPoolSize"));
        }
    }

    /**
     * Each keep-alive, backlog, timeout and buffer value is applied only if its element exists. A
     * socketFactory list clears the registered factories and then adds the listed ones; for
     * example two socketFactory elements remove the existing factories and add those two in
     * document order.
     */
    public void configureSockets(final Element config) {
        if (config.hasElement("maxOutboundKeepAlive")) {
            ChannelPool.setDefaultMaxCacheSize(config.getInt("maxOutboundKeepAlive"));
        }
        if (config.hasElement("maxInboundKeepAlive")) {
            SocketServer.setMaxKeepAlive(config.getInt("maxInboundKeepAlive"));
        }
        if (config.hasElement("socketBacklog")) {
            SocketServer.setDefaultBacklog(config.getInt("socketBacklog"));
        }
        if (config.hasElement("clientSocketReadTimeout")) {
            SocketChannel.setDefaultTimeout(config.getInt("clientSocketReadTimeout"));
        }
        if (config.hasElement("socketBufferSize")) {
            SocketChannel.setDefaultBufferSize(config.getInt("socketBufferSize"));
        }
        // keepAlive is copied into the application context rather than passed to a class setter.
        ContextUtil.copyToContext(Context.application(), config, "keepAlive");
        Elements e = config.getElements("socketFactory");
        // Checking for at least one element first keeps the existing factories when the config
        // lists none.
        if (e.hasMoreElements()) {
            SocketFactories.removeAllFactories();
            while (e.hasMoreElements()) {
                SocketFactories.addFactory(e.next().getString());
            }
        }
    }

    /**
     * Acts only when the factory registered under ssl is an SSLSocketFactory; if it is missing or
     * of another type every SSL setting here is ignored. Because configureSockets runs first, this
     * sees the factory list as that step left it.
     */
    private void configureSecurity(final Element config) throws Exception {
        final ISocketFactory fac = SocketFactories.getFactory("ssl");
        if (fac == null || !(fac instanceof SSLSocketFactory)) {
            return;
        }
        final SSLSocketFactory sslfac = (SSLSocketFactory) fac;
        if (config.hasElement("sslServerSocketNeedsClientAuth")) {
            sslfac.setServerSocketNeedsClientAuth(config.getBoolean("sslServerSocketNeedsClientAuth"));
        }
        if (config.hasElement("sslSocketNeedsClientAuth")) {
            sslfac.setClientSocketNeedsClientAuth(config.getBoolean("sslSocketNeedsClientAuth"));
        }
        // Both loop bodies are empty: the update clause adds each element's text as a cipher
        // suite, so client and server suites are added in document order.
        for (Elements en = config.getElements("clientCipherSuite"); en.hasMoreElements(); sslfac.addClientCipherSuite(en.next().getTextString())) {}
        for (Elements en2 = config.getElements("serverCipherSuite"); en2.hasMoreElements(); sslfac.addServerCipherSuite(en2.next().getTextString())) {}
    }

    /**
     * Only a server loads realms. Each realm element is turned into an object by Creator and cast
     * to IRealm; any failure, including a ClassCastException from an object of the wrong type, is
     * caught so the remaining realms still load.
     */
    private void configureRealms(final Element config) {
        if (!GLUEConfig.isServer()) {
            return;
        }
        final Elements en = config.getElements("realm");
        while (en.hasMoreElements()) {
            try {
                Realms.addRealm((IRealm) Creator.newInstance(en.next(), null));
            } catch (Throwable e) {
                // With startup logging off the failure is dropped and the loop goes on to the next
                // realm.
                if (!Log.isLogging(GLUEStd.STARTUP_EVENT)) {
                    continue;
                }
                // en.current() names the element that failed, since next() has already moved onto
                // it.
                Log.log(GLUEStd.STARTUP_EVENT, new StringBuffer("could not materialize realm " + en.current() + "\n" + e.toString()).toString());
            }
        }
    }

    /**
     * Runs after configureRealms so realms are registered before a default is named; there is no
     * presence check, so whatever getString returns for a missing defaultRealm is passed on.
     */
    private void configureDefaultRealm(final Element config) {
        if (!GLUEConfig.isServer()) {
            return;
        }
        HTTPContext.setDefaultRealm(config.getString("defaultRealm"));
    }

    /**
     * Timeout and reap cycle are separate settings, each left at its default when its element is
     * missing.
     */
    private void configureSessions(final Element config) {
        if (config.hasElement("sessionTimeout")) {
            HTTPSession.setDefaultTimeout(config.getInt("sessionTimeout"));
        }
        if (config.hasElement("sessionReapCycle")) {
            HTTPContext.setReapCycle(config.getInt("sessionReapCycle"));
        }
    }

    /**
     * The interceptor entries go into the shared application context, while the other values go to
     * static setters. Each getPostProtocol element adds one protocol to HTTPWSDLFactory; this step
     * only adds protocols.
     */
    private void configureSOAPMessaging(final Element config) {
        if (config.hasElement("optimizeSoapMessages")) {
            SOAPReference.setOptimize(config.getBoolean("optimizeSoapMessages"));
        }
        if (config.hasElement("soapInvokeMaxRetry")) {
            SOAPHTTPReference.setMaxRetries(config.getInt("soapInvokeMaxRetry"));
        }
        if (config.hasElement("soapXmlEncoding")) {
            SOAPEncodings.setDefaultEncoding(config.getString("soapXmlEncoding"));
        }
        if (config.hasElement("soapUseSystemDefaultEncoding")) {
            SOAPEncodings.setUseSystemDefaultEncoding(config.getBoolean("soapUseSystemDefaultEncoding"));
        }
        if (config.hasElement("soapAttachmentRootContentId")) {
            MultipartBuilder.setRootContentId(config.getString("soapAttachmentRootContentId"));
        }
        final Context context = Context.application();
        ContextUtil.copyToContext(context, config, "outboundSoapResponseInterceptor");
        ContextUtil.copyToContext(context, config, "outboundSoapRequestInterceptor");
        ContextUtil.copyToContext(context, config, "inboundSoapResponseInterceptor");
        ContextUtil.copyToContext(context, config, "inboundSoapRequestInterceptor");
        final Elements e = config.getElements("getPostProtocol");
        while (e.hasMoreElements()) {
            HTTPWSDLFactory.addProtocol(((Element) e.nextElement()).getString());
        }
    }

    /**
     * Each wsdlBinding element adds a protocol to WSDL through the for-loop's update clause, with
     * an empty body. The target namespace and its prefix are written to the context only when
     * getString returns non-null, so a missing element keeps any earlier value.
     */
    private void configureWSDL(final Element config) {
        for (Enumeration en = config.getElements("wsdlBinding"); en.hasMoreElements(); WSDL.addProtocol(((Element) en.nextElement()).getString())) {
        }
        final String tns = config.getString("targetNamespace");
        if (tns != null) {
            Context.application().setProperty("targetNamespace", tns);
        }
        final String tnsPrefix = config.getString("targetNamespacePrefix");
        if (tnsPrefix != null) {
            Context.application().setProperty("targetNamespacePrefix", tnsPrefix);
        }
    }

    /**
     * The throws clause lets a failure from setServiceWrapper stop configure.
     */
    private void configureRegistry(final Element config) throws Exception {
        if (config.hasElement("serviceWrapper")) {
            ServiceWrapper.setServiceWrapper(config.getString("serviceWrapper"));
        }
    }

    /**
     * Copies the four proxy elements into the application context after copySystemProperties has
     * stored the system values under the same keys.
     */
    private void configureHTTPProxy(final Element config) {
        final Context context = Context.application();
        ContextUtil.copyToContext(context, config, "httpProxyHost");
        ContextUtil.copyToContext(context, config, "httpProxyPort");
        ContextUtil.copyToContext(context, config, "httpProxyUser");
        ContextUtil.copyToContext(context, config, "httpProxyPassword");
    }

    private void configureHTTP(final Element config) {
        if (config.hasElement("defaultHTTPAuthMethod")) {
            HTTPContext.setDefaultAuthMethod(config.getString("defaultHTTPAuthMethod"));
        }
    }

    /**
     * Welcome files replace the default list only when at least one welcomeFile element exists.
     * The array is sized from welcome.size() and filled by next(), so three elements give a
     * three-slot array in document order.
     */
    private void configureWebServer(final Element config) {
        if (config.hasElement("serverSocketReadTimeout")) {
            WebServer.setDefaultTimeout(config.getInt("serverSocketReadTimeout"));
        }
        if (config.hasElement("httpResponseBufferSize")) {
            HTTPServletUtil.setBufferSize(config.getInt("httpResponseBufferSize"));
        }
        if (config.hasElement("httpCopyBufferSize")) {
            HTTPGetServlet.setBufferSize(config.getInt("httpCopyBufferSize"));
        }
        final Elements welcome = config.getElements("welcomeFile");
        if (welcome.hasMoreElements()) {
            final String[] welcomeFiles = new String[welcome.size()];
            for (int i = 0; i < welcomeFiles.length; ++i) {
                welcomeFiles[i] = welcome.next().getString();
            }
            HTTPGetServlet.setDefaultWelcomeFiles(welcomeFiles);
        }
    }

    /**
     * defaultStyle uses getElement with a null check rather than hasElement. Each
     * serviceInitializer names a class that is loaded, built through its no-argument constructor
     * and cast to IInitializer; any Exception, such as a missing class or one that is not an
     * IInitializer, is logged when startup logging is on and the next initializer is tried.
     */
    private void configureServices(final Element config) {
        final Element defaultStyle = config.getElement("defaultStyle");
        if (defaultStyle != null) {
            SOAPBinding.setDefaultStyle(defaultStyle.getString());
        }
        for (Elements en = config.getElements("serviceInitializer"); en.hasMoreElements(); ) {
            final Element el = en.next();
            try {
                final Class clazz = ClassLoaders.loadClass(el.getString());
                ServiceDescriptor.addInitializer((IInitializer) clazz.newInstance());
            } catch (Exception e) {
                if (Log.isLogging(GLUEStd.STARTUP_EVENT)) {
                    Log.log(GLUEStd.STARTUP_EVENT, new StringBuffer("could not load an instance of IIntializer, ").append(el.getString()).append(".").toString(), e);
                }
            }
        }
    }

    /**
     * The holder type changes only when jaxRpcHolders is present and true; otherwise it stays as
     * before.
     */
    private void configureHolders(final Element config) {
        if (config.hasElement("jaxRpcHolders") && config.getBoolean("jaxRpcHolders")) {
            Holders.setHolderType(new JAXHolderType());
        }
    }

    /**
     * Returns at once when there are no tModel elements, so the reflective lookup is tried only
     * when there is something to pass.
     */
    private void configureUDDI(final Element config) throws Exception {
        final Nodes tModels = config.getElements("tModel");
        if (!tModels.hasMoreElements()) {
            return;
        }
        // the UDDI server is optional, so it is reached by reflection and skipped when absent
        try {
            final Class uddiServer = ClassLoaders.loadClass("electric.uddi.server.UDDIServer");
            // Looks up the static setDefaultTModels method taking an Enumeration and calls it with
            // the tModel elements; the Enumeration Class comes from the shared cache field, filled
            // on first use.
            uddiServer.getMethod("setDefaultTModels", (GLUEStd.enumerationClass == null) ? (GLUEStd.enumerationClass = classForName("java.util.Enumeration")) : GLUEStd.enumerationClass).invoke(null, tModels);
        } catch (ClassNotFoundException ex) {
        } catch (Exception e) {
            // Only ClassNotFoundException is swallowed; a missing method, an exception thrown
            // inside the call and every other failure propagate to configure.
            throw e;
        }
    }

    /**
     * A proxyFactory failure is logged as an error instead of stopping configure.
     */
    private void configureUtils(final Element config) {
        if (config.hasElement("streamSourceBufferSize")) {
            StreamSource.setBufferSize(config.getInt("streamSourceBufferSize"));
        }
        if (config.hasElement("proxyFactory")) {
            try {
                PlatformProxyFactory.setProxyFactory(config.getString("proxyFactory"));
            } catch (Exception e) {
                if (Log.isLogging(GLUEStd.ERROR_EVENT)) {
                    Log.log(GLUEStd.ERROR_EVENT, "unable to set proxy factory", e);
                }
            }
        }
        // Each mimeType element registers its type under its extension; a null extension is passed
        // as an empty string so addMimeType never receives null for it.
        final Elements en = config.getElements("mimeType");
        while (en.hasMoreElements()) {
            Element el = en.next();
            String ext = el.getString("extension");
            MIMETypes.addMimeType((ext == null) ? "" : ext, el.getString("type"));
        }
    }

    /**
     * Calls each listed class's static startup method by reflection in array order. A class that
     * cannot be loaded is skipped, but any other failure, such as a missing startup method or an
     * exception thrown by it, escapes and stops the remaining subsystems and the rest of
     * configure.
     */
    private void startSubSystems() throws Exception {
        for (int i = 0; i < GLUEStd.subsystems.length; ++i) {
            try {
                final Class clazz = ClassLoaders.loadClass(GLUEStd.subsystems[i]);
                clazz.getMethod("startup", (Class[]) null).invoke(null, (Object[]) null);
            } catch (ClassNotFoundException ex) {
            }
        }
    }

    /**
     * Every entry is added through addProperty under the same key, classes. Each goes through its
     * cache field, and a class that cannot be found makes classForName throw NoClassDefFoundError,
     * which ends configure.
     */
    private void cacheClasses() {
        Context.application().addProperty("classes", (GLUEStd.registryClass == null) ? (GLUEStd.registryClass = classForName("electric.registry.Registry")) : GLUEStd.registryClass);
        Context.application().addProperty("classes", (GLUEStd.compoundRegistryClass == null) ? (GLUEStd.compoundRegistryClass = classForName("electric.registry.compound.CompoundRegistry")) : GLUEStd.compoundRegistryClass);
        Context.application().addProperty("classes", (GLUEStd.webServerClass == null) ? (GLUEStd.webServerClass = classForName("electric.webserver.WebServer")) : GLUEStd.webServerClass);
        Context.application().addProperty("classes", (GLUEStd.streamSourceClass == null) ? (GLUEStd.streamSourceClass = classForName("electric.util.io.StreamSource")) : GLUEStd.streamSourceClass);
        Context.application().addProperty("classes", (GLUEStd.serviceDescriptorClass == null) ? (GLUEStd.serviceDescriptorClass = classForName("electric.application.service.ServiceDescriptor")) : GLUEStd.serviceDescriptorClass);
        Context.application().addProperty("classes", (GLUEStd.platformProxyFactoryClass == null) ? (GLUEStd.platformProxyFactoryClass = classForName("electric.util.proxy.platform.PlatformProxyFactory")) : GLUEStd.platformProxyFactoryClass);
        Context.application().addProperty("classes", (GLUEStd.mimeTypesClass == null) ? (GLUEStd.mimeTypesClass = classForName("electric.util.mime.MIMETypes")) : GLUEStd.mimeTypesClass);
        Context.application().addProperty("classes", (GLUEStd.httpGetServletClass == null) ? (GLUEStd.httpGetServletClass = classForName("electric.servlet.httpget.HTTPGetServlet")) : GLUEStd.httpGetServletClass);
        Context.application().addProperty("classes", (GLUEStd.serviceWrapperClass == null) ? (GLUEStd.serviceWrapperClass = classForName("electric.service.wrapper.ServiceWrapper")) : GLUEStd.serviceWrapperClass);
        Context.application().addProperty("classes", (GLUEStd.wsdlClass == null) ? (GLUEStd.wsdlClass = classForName("electric.wsdl.WSDL")) : GLUEStd.wsdlClass);
        Context.application().addProperty("classes", (GLUEStd.soapReferenceClass == null) ? (GLUEStd.soapReferenceClass = classForName("electric.soap.SOAPReference")) : GLUEStd.soapReferenceClass);
        Context.application().addProperty("classes", (GLUEStd.soapHttpReferenceClass == null) ? (GLUEStd.soapHttpReferenceClass = classForName("electric.soap.http.SOAPHTTPReference")) : GLUEStd.soapHttpReferenceClass);
        Context.application().addProperty("classes", (GLUEStd.soapEncodingsClass == null) ? (GLUEStd.soapEncodingsClass = classForName("electric.soap.SOAPEncodings")) : GLUEStd.soapEncodingsClass);
        Context.application().addProperty("classes", (GLUEStd.multipartBuilderClass == null) ? (GLUEStd.multipartBuilderClass = classForName("electric.util.mime.MultipartBuilder")) : GLUEStd.multipartBuilderClass);
        Context.application().addProperty("classes", (GLUEStd.httpSessionClass == null) ? (GLUEStd.httpSessionClass = classForName("electric.servlet.sessions.HTTPSession")) : GLUEStd.httpSessionClass);
        Context.application().addProperty("classes", (GLUEStd.httpContextClass == null) ? (GLUEStd.httpContextClass = classForName("electric.servlet.HTTPContext")) : GLUEStd.httpContextClass);
        Context.application().addProperty("classes", (GLUEStd.socketChannelClass == null) ? (GLUEStd.socketChannelClass = classForName("electric.net.socket.SocketChannel")) : GLUEStd.socketChannelClass);
        Context.application().addProperty("classes", (GLUEStd.socketFactoriesClass == null) ? (GLUEStd.socketFactoriesClass = classForName("electric.net.socket.SocketFactories")) : GLUEStd.socketFactoriesClass);
        Context.application().addProperty("classes", (GLUEStd.monitoredRootClass == null) ? (GLUEStd.monitoredRootClass = classForName("electric.util.directory.MonitoredRoot")) : GLUEStd.monitoredRootClass);
        Context.application().addProperty("classes", (GLUEStd.applicationClass == null) ? (GLUEStd.applicationClass = classForName("electric.application.Application")) : GLUEStd.applicationClass);
        Context.application().addProperty("classes", (GLUEStd.channelPoolClass == null) ? (GLUEStd.channelPoolClass = classForName("electric.net.channel.ChannelPool")) : GLUEStd.channelPoolClass);
        Context.application().addProperty("classes", (GLUEStd.servletServerClass == null) ? (GLUEStd.servletServerClass = classForName("electric.server.http.ServletServer")) : GLUEStd.servletServerClass);
        // Unlike the other entries this class is loaded through ClassLoaders with no cache field,
        // and any Exception leaves it unregistered while the rest of the list is still added.
        try {
            final Class uddiServer = ClassLoaders.loadClass("electric.uddi.server.UDDIServer");
            Context.application().addProperty("classes", uddiServer);
        } catch (Exception ex) {
        }
        Context.application().addProperty("classes", (GLUEStd.threadPoolClass == null) ? (GLUEStd.threadPoolClass = classForName("electric.util.thread.ThreadPool")) : GLUEStd.threadPoolClass);
        Context.application().addProperty("classes", (GLUEStd.socketServerClass == null) ? (GLUEStd.socketServerClass = classForName("electric.net.socket.SocketServer")) : GLUEStd.socketServerClass);
        Context.application().addProperty("classes", (GLUEStd.httpWsdlFactoryClass == null) ? (GLUEStd.httpWsdlFactoryClass = classForName("electric.getpost.wsdl.HTTPWSDLFactory")) : GLUEStd.httpWsdlFactoryClass);
        Context.application().addProperty("classes", (GLUEStd.httpServletUtilClass == null) ? (GLUEStd.httpServletUtilClass = classForName("electric.servlet.util.HTTPServletUtil")) : GLUEStd.httpServletUtilClass);
        Context.application().addProperty("classes", (GLUEStd.holdersClass == null) ? (GLUEStd.holdersClass = classForName("electric.holder.Holders")) : GLUEStd.holdersClass);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError carrying the same message, so the
     * ternary expressions that call it need no checked-exception handling; for example a missing
     * class stops cacheClasses with that Error.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
