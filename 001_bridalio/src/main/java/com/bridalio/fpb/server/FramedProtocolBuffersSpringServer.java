/*
 * Runs a Netty 3 TCP server as a Spring SmartLifecycle bean. start registers BouncyCastle, sorts
 * the @DeviceController beans into one set per connection type, and then binds a port for each
 * type, plus an SSL port for each type when SSL is enabled. Each accepted connection gets a
 * pipeline that decodes frames, sets up the channel scope, authenticates the device and dispatches
 * requests to that type's controllers. The callbacks object links the handlers back to this class,
 * which runs annotated controller methods after device or user authentication. Server and client
 * channels go into one group so that stop can close them all before it releases the thread pools.
 */
package com.bridalio.fpb.server;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationProperty;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.controller.ControllerMethodAdapter;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.UserAuthenticated;
import com.bridalio.fpb.server.handlers.ChannelScopeInitHandler;
import com.bridalio.fpb.server.handlers.ControllerDispatcherHandler;
import com.bridalio.fpb.server.handlers.DeviceAuthenticationHandler;
import com.bridalio.fpb.server.handlers.ExceptionHandler;
import com.bridalio.fpb.server.handlers.FramedProtocolBuffersDecoder;
import com.bridalio.fpb.server.handlers.FramedProtocolBuffersEncoder;
import com.bridalio.fpb.server.handlers.RequestLoggingHandler;
import com.bridalio.fpb.server.utils.ControllerHelper;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.lang.annotation.Annotation;
import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.ssl.SslHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.SmartLifecycle;

/**
 * The SPM device server: binds the main and management ports (and their SSL ports when
 * {@code spm.sslEnabled}) when the Spring context starts, and serves the {@link DeviceController}
 * beans of each connection type through the Netty handlers chain.
 */
public class FramedProtocolBuffersSpringServer implements SmartLifecycle, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(FramedProtocolBuffersSpringServer.class);

	@Autowired
	private SpringToNettyChainBridge bridge;
	@Autowired
	private ConfigurationService configuration;

	private ApplicationContext applicationContext;
	/**
	 * Filled by collectControllers in start, and until then lookups return null. The MAIN set
	 * serves both the plain and the SSL main port, and the MANAGEMENT set serves both management
	 * ports.
	 */
	private final Map<DeviceConnectionType, Set<Object>> controllers = new EnumMap<DeviceConnectionType, Set<Object>>(DeviceConnectionType.class);
	/**
	 * Holds the bound server channels and every accepted connection.
	 */
	private final ChannelGroup channels = new DefaultChannelGroup("fpb-server");
	private ChannelFactory channelFactory;
	/**
	 * Volatile so that isRunning sees, from other threads, the changes made under the start/stop
	 * lock.
	 */
	private volatile boolean running;

	/**
	 * One instance is shared by every channel of every port; it keeps no per-channel state and
	 * works only on the scope passed in.
	 */
	private final FpbServerCallbacks callbacks = new FpbServerCallbacks() {
		@Override
		public void channelConnected(ChannelScope channelScope) {
			// Opens the device-authentication protocol on a new connection's scope.
			channelScope.enableProtocol(Protocol.DEVICE_AUTHENTICATION);
		}

		@Override
		public void deviceAuthenticated(ChannelScope channelScope) {
			callControllers(DeviceAuthenticated.class, channelScope);
		}

		@Override
		public void userAuthenticated(ChannelScope channelScope) {
			callControllers(UserAuthenticated.class, channelScope);
		}
	};

	/**
	 * Shared by all pipelines and placed first, so each channel is recorded in the group as soon
	 * as it opens, before SSL or decoding.
	 */
	private final SimpleChannelUpstreamHandler channelGroupHandler = new SimpleChannelUpstreamHandler() {
		@Override
		public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
			channels.add(e.getChannel());
			super.channelOpen(ctx, e);
		}
	};

	/**
	 * Runs the {@link UserAuthenticated} methods of the controllers serving the channel.
	 */
	public void userAuthenticated(ChannelScope channelScope) {
		// Follows the same path as the pipeline handlers take through the callbacks object.
		callbacks.userAuthenticated(channelScope);
	}

	private void callControllers(Class<? extends Annotation> annotation, ChannelScope channelScope) {
		// The channel's connection type picks the controller set, so a MANAGEMENT connection
		// reaches only the methods of MANAGEMENT-set controllers.
		for (ControllerMethodAdapter adapter : ControllerHelper.find(controllers.get(channelScope.getConnectionType()), annotation).keySet()) {
			try {
				ControllerHelper.callControllerMethod(adapter, null, channelScope);
			} catch (MethodCallFailedException e) {
				// A failing method is logged and the loop goes on, so one controller cannot keep
				// the others from being notified.
				logger.error("Calling of controller method failed", e);
			}
		}
	}

	@Override
	public synchronized void start() {
		// The check skips the add when the provider is already installed, as on a restart; later
		// "BC" lookups such as signing depend on this registration.
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		// Must run before bind, since each bind hands its type's controller set to a dispatcher.
		collectControllers();
		// Boss and worker pools are shared by every port bound below, and stop releases them.
		channelFactory = new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
		bind(DeviceConnectionType.MAIN, ConfigurationProperties.SPM_MAIN_PORT, null);
		bind(DeviceConnectionType.MANAGEMENT, ConfigurationProperties.SPM_MANAGEMENT_PORT, null);
		// The plain ports are always bound; the SSL ports are added on top of them and reuse the
		// same controller sets.
		if (configuration.getProperty(ConfigurationProperties.SPM_SSL_ENABLED)) {
			SSLContext sslContext = getSslContext();
			bind(DeviceConnectionType.MAIN, ConfigurationProperties.SPM_MAIN_PORT_SSL, sslContext);
			bind(DeviceConnectionType.MANAGEMENT, ConfigurationProperties.SPM_MANAGEMENT_PORT_SSL, sslContext);
		}
		// Reached only when every bind succeeded, because a failed Netty bind throws out of start.
		running = true;
	}

	private void collectControllers() {
		// Fresh sets on each start, so a restart does not keep beans from a previous run.
		controllers.put(DeviceConnectionType.MAIN, new HashSet<Object>());
		controllers.put(DeviceConnectionType.MANAGEMENT, new HashSet<Object>());
		for (String name : applicationContext.getBeanNamesForAnnotation(DeviceController.class)) {
			DeviceConnectionType type = applicationContext.findAnnotationOnBean(name, DeviceController.class).type();
			Object controller = applicationContext.getBean(name);
			// A bean typed MAIN lands only in the MAIN set and one typed MANAGEMENT only in the
			// MANAGEMENT set; any other type value puts it in both.
			if (type != DeviceConnectionType.MANAGEMENT) {
				controllers.get(DeviceConnectionType.MAIN).add(controller);
			}
			if (type != DeviceConnectionType.MAIN) {
				controllers.get(DeviceConnectionType.MANAGEMENT).add(controller);
			}
		}
		logger.debug("Device controllers: {}", controllers);
	}

	private SSLContext getSslContext() {
		try {
			// keys and certificates from the standard javax.net.ssl.keyStore* system properties
			return SSLContext.getDefault();
		} catch (NoSuchAlgorithmException e) {
			// getDefault is called only when SSL is enabled, so its failure stops startup instead
			// of leaving the SSL ports unbound.
			throw new IllegalStateException("SSL is enabled but no SSL context is available", e);
		}
	}

	private void bind(final DeviceConnectionType connectionType, ConfigurationProperty<Integer> portProperty, final SSLContext sslContext) {
		// The port is read at bind time, so a configuration change takes effect on the next start.
		int port = configuration.getProperty(portProperty);
		// These four handlers are created once per port and shared by all of its connections; the
		// decoder, channel-scope, authentication and SSL handlers are created anew for each
		// connection in getPipeline.
		final FramedProtocolBuffersEncoder encoder = new FramedProtocolBuffersEncoder(bridge);
		final RequestLoggingHandler requestLoggingHandler = new RequestLoggingHandler(bridge);
		final ControllerDispatcherHandler dispatcher = new ControllerDispatcherHandler(controllers.get(connectionType), bridge);
		final ExceptionHandler exceptionHandler = new ExceptionHandler(bridge);

		ServerBootstrap bootstrap = new ServerBootstrap(channelFactory);
		// Accepted sockets get no Nagle delay and TCP keep-alive, and reuseAddress lets a
		// restarted server bind a port that is still in TIME_WAIT.
		bootstrap.setOption("child.tcpNoDelay", true);
		bootstrap.setOption("child.keepAlive", true);
		bootstrap.setOption("reuseAddress", true);
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			@Override
			public ChannelPipeline getPipeline() {
				ChannelPipeline pipeline = Channels.pipeline();
				pipeline.addLast("channelGroup", channelGroupHandler);
				if (sslContext != null) {
					// Each connection needs its own SSLEngine in server mode, and the SSL handler
					// sits before the decoder so that frames are decoded from plaintext.
					SSLEngine engine = sslContext.createSSLEngine();
					engine.setUseClientMode(false);
					pipeline.addLast("ssl", new SslHandler(engine));
				}
				// Upstream events pass through in the order added: decode, set up the scope, log,
				// authenticate the device, dispatch, and then handle exceptions.
				pipeline.addLast("decoder", new FramedProtocolBuffersDecoder(bridge));
				pipeline.addLast("encoder", encoder);
				pipeline.addLast("channelScope", new ChannelScopeInitHandler(connectionType, callbacks, bridge));
				pipeline.addLast("requestLogging", requestLoggingHandler);
				pipeline.addLast("deviceAuthentication", new DeviceAuthenticationHandler(bridge, callbacks));
				pipeline.addLast("dispatcher", dispatcher);
				pipeline.addLast("exception", exceptionHandler);
				return pipeline;
			}
		});
		// The server channel joins the group, so stop unbinds the port as well as closing
		// connections.
		channels.add(bootstrap.bind(new InetSocketAddress(port)));
		logger.info("SPM server listening on port {} ({}{})", port, connectionType, sslContext != null ? ", SSL" : "");
	}

	@Override
	public synchronized void stop() {
		// Closes the server channels and all open connections and waits for them before the thread
		// pools are released.
		channels.close().awaitUninterruptibly();
		// Null when stop runs before any start.
		if (channelFactory != null) {
			channelFactory.releaseExternalResources();
		}
		running = false;
		logger.info("SPM server stopped");
	}

	@Override
	public void stop(Runnable callback) {
		// Stops synchronously, then signals Spring through the callback, as SmartLifecycle
		// requires.
		stop();
		callback.run();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isAutoStartup() {
		return true;
	}

	@Override
	public int getPhase() {
		// The highest phase makes this bean start after every lifecycle bean with a lower phase
		// and stop before them.
		return Integer.MAX_VALUE;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		// Kept for collectControllers; Spring sets it before start runs.
		this.applicationContext = applicationContext;
	}
}
