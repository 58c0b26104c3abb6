/*
 * Loads a payment-provider implementation from jars outside the web application and exposes the
 * three providers it supplies. The constructor resolves a directory under the servlet container's
 * base path and builds a class loader over that directory and every jar beneath it. It then scans
 * the configured package for the first class that directly lists PaymentProviderFactory among its
 * interfaces, instantiates it, and copies its providers into fields, which the getters simply
 * return. The nested class loader defers java. and com.bridalio.vault classes to the
 * web-application loader, so the interface types on both sides come from one loader.
 */
package com.bridalio.vault.service.paymentsystem;

import com.google.common.collect.Lists;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.paymentprovider.spi.BalanceManagementProvider;
import com.bridalio.vault.paymentprovider.spi.DebtSettlementProvider;
import com.bridalio.vault.paymentprovider.spi.PaymentProvider;
import com.bridalio.vault.paymentprovider.spi.PaymentProviderFactory;
import com.bridalio.vault.util.Validate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.util.ClassUtils;

public class IsolatingPaymentProviderFactory implements PaymentProviderFactory {

    private String paymentProviderServerRelativeDirectory;
    private String paymentProviderImplementationBasePackage;

    private PaymentProvider paymentProvider;
    private BalanceManagementProvider balanceManagementProvider;
    private DebtSettlementProvider debtSettlementProvider;

    public IsolatingPaymentProviderFactory(String paymentProviderImplementationBasePackage, String paymentProviderServerRelativeDirectory) {
        // Normalizes the directory so it starts and ends with the platform separator, so it can be
        // appended directly to the container base path. For example, "providers" becomes
        // "/providers/" on Unix.
        this.paymentProviderServerRelativeDirectory = StringUtils.appendIfMissing(StringUtils.prependIfMissing(paymentProviderServerRelativeDirectory,
                File.separator), File.separator);
        this.paymentProviderImplementationBasePackage = paymentProviderImplementationBasePackage;
        // Both fields must be assigned before this block, because the directory lookup and the
        // package scan read them.
        try {
            String paymentProviderDirectory = getPaymentProviderDirectory();
            PaymentProviderFactory factory = getInstanceOf(PaymentProviderFactory.class, createPaymentProviderClassLoader(paymentProviderDirectory));
            // A null result means no readable class in the scanned package declares the interface
            // directly. It becomes a ClassNotFoundException so it is wrapped like any other
            // failure below.
            if (factory == null) {
                throw new ClassNotFoundException(String.format("Implementation of %s was not found in %s",
                        PaymentProviderFactory.class.getSimpleName(), paymentProviderDirectory));
            }
            balanceManagementProvider = factory.getBalanceManagementProvider();
            debtSettlementProvider = factory.getDebtSettlementProvider();
            paymentProvider = factory.getPaymentProvider();
            // Only the payment provider is checked here; the other two providers are stored
            // exactly as returned and may be null.
            Validate.notNull(paymentProvider, "paymentProvider cannot be unimplemented");
        } catch (Exception e) {
            // Any failure, checked or unchecked, is rethrown as an Error. Constructing the factory
            // therefore fails outright and never leaves it half-initialized.
            throw new InitializerError(e);
        }
    }

    @Override
    public PaymentProvider getPaymentProvider() {
        return paymentProvider;
    }

    @Override
    public BalanceManagementProvider getBalanceManagementProvider() {
        return balanceManagementProvider;
    }

    @Override
    public DebtSettlementProvider getDebtSettlementProvider() {
        return debtSettlementProvider;
    }

    private String getPaymentProviderDirectory() {
        // Falls back to catalina.home only when catalina.base is not set at all; an empty
        // catalina.base is kept as it is.
        String tomcatBaseDir = StringUtils.defaultString(System.getProperty("catalina.base"), System.getProperty("catalina.home"));
        Validate.notBlank(tomcatBaseDir, ErrorMessageKey.INVALID_VALUE, "Neither 'catalina.base' nor 'catalina.home' properties are set.");
        // Example: a base of /opt/server and a relative directory of /providers/ give
        // /opt/server/providers/.
        return tomcatBaseDir + paymentProviderServerRelativeDirectory;
    }

    private <T> T getInstanceOf(Class<T> clazz, ClassLoader classloader) throws Exception {
        PathMatchingResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver(classloader);
        MetadataReaderFactory factory = new SimpleMetadataReaderFactory(resourcePatternResolver);
        String interfaceName = clazz.getCanonicalName();
        // The classpath*: prefix asks the loader for all matching roots through
        // PaymentProviderClassLoader.getResources, covering both the provider jars and the
        // web-application classpath. The base package is inserted as a resource path, so it is
        // expected in slash form.
        Resource[] resources = resourcePatternResolver.getResources(
                ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + paymentProviderImplementationBasePackage + "/**/*.class");

        for (Resource resource : resources) {
            if (resource.isReadable()) {
                MetadataReader reader = factory.getMetadataReader(resource);
                if (ArrayUtils.contains(reader.getClassMetadata().getInterfaceNames(), interfaceName)) {
                    // Instantiates through the provider loader with the no-argument constructor.
                    // The first match wins, so resource order decides when several classes
                    // qualify.
                    return (T) classloader.loadClass(reader.getClassMetadata().getClassName()).newInstance();
                }
            }
        }
        return null;
    }

    private ClassLoader createPaymentProviderClassLoader(String baseDirectory) throws MalformedURLException {
        // The web application's default loader becomes the explicit fallback for classes and
        // resources the provider side cannot supply.
        return new PaymentProviderClassLoader(getResourceURLs(baseDirectory), ClassUtils.getDefaultClassLoader());
    }

    private URL[] getResourceURLs(String classpath) throws MalformedURLException {
        File classPathRootDir = new File(classpath);
        // The search is recursive, so jars in any subdirectory are included.
        Collection<File> jars = FileUtils.listFiles(classPathRootDir, new String[]{"jar"}, true);

        List<URL> urls = new LinkedList<>();
        // The root itself comes first so that loose class files and resources placed directly in
        // it are also found.
        urls.add(classPathRootDir.toURI().toURL());
        for (File jar : jars) {
            // Example: file:/opt/p/a.jar becomes jar:file:/opt/p/a.jar!/, which addresses the
            // jar's root.
            urls.add(new URL("jar:" + jar.toURI().toURL().toString() + "!/"));
        }
        return urls.toArray(new URL[urls.size()]);
    }

    /**
     * Being an Error, it passes through handlers that catch only Exception.
     */
    public static class InitializerError extends Error {
        private static final long serialVersionUID = 1L;

        public InitializerError(Throwable t) {
            super(t);
        }
    }

    private static class PaymentProviderClassLoader extends URLClassLoader {

        /**
         * Matching uses plain startsWith, so a name such as com.bridalio.vaultx... would also
         * match the second prefix.
         */
        private List<String> blacklistedPackages;
        private ClassLoader webAppClassLoader;

        public PaymentProviderClassLoader(URL[] urls, ClassLoader webAppClassLoader) throws MalformedURLException {
            // The parent is URLClassLoader's default system class loader, not the web-application
            // loader; the web-application loader is consulted explicitly in the overrides below.
            super(urls);
            blacklistedPackages = Lists.newArrayList("java.", "com.bridalio.vault");
            this.webAppClassLoader = webAppClassLoader;
        }

        @Override
        public Class<?> loadClass(String name) throws ClassNotFoundException {
            // Blacklisted names never touch the provider jars, so they resolve to the same Class
            // objects the web application uses.
            if (shouldNotOverride(name)) {
                return webAppClassLoader.loadClass(name);
            }

            try {
                return super.loadClass(name);
            } catch (ClassNotFoundException e) {
                // Classes that neither the system parent nor the provider URLs supply, such as
                // libraries bundled only with the web application, come from the web-application
                // loader.
                return webAppClassLoader.loadClass(name);
            }
        }

        private boolean shouldNotOverride(String name) {
            for (String packageName : blacklistedPackages) {
                if (name.startsWith(packageName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Enumeration<URL> getResources(String name) throws IOException {
            // Provider-side results come first and web-application results follow, so
            // getInstanceOf sees provider classes first. Duplicates are not removed.
            List<URL> localResources = EnumerationUtils.toList(super.getResources(name));
            List<URL> parentResources = EnumerationUtils.toList(webAppClassLoader.getResources(name));

            Vector<URL> urlList = new Vector<>();
            urlList.addAll(localResources);
            urlList.addAll(parentResources);

            return urlList.elements();
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            InputStream stream = super.getResourceAsStream(name);
            // The web-application loader is asked only when the provider side returns null.
            return stream != null ? stream : webAppClassLoader.getResourceAsStream(name);
        }
    }
}
