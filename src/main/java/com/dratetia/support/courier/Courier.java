/*
 * A singleton registry that lets modules call each other through interfaces without compile-time
 * links. Each module's index class registers a nickname and a server class name from its static
 * block. init records app facts in AppConfig, loads those index classes by name and calls each
 * registered server's onApplication. createClient turns an interface carrying @CourierInject into
 * a cached dynamic proxy backed by ModuleProxy, startServers calls onAppStart, and
 * handleSchemeByOtherModule offers links to the servers in turn. Each server call creates a fresh
 * instance by reflection, so servers share no instance fields across calls.
 */
package com.dratetia.support.courier;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.support.courier.annotation.CourierInject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Courier {
    /**
     * Maps each nickname to a fully qualified server class name; registering the same nickname
     * again replaces the earlier entry.
     */
    private static Map<String, String> serverClasses = new ConcurrentHashMap<>();
    private static Map<String, String> clientClasses = new ConcurrentHashMap<>();
    private static List<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * One proxy per client interface, filled lazily by createClient. Failed lookups are not
     * cached, so a later call can succeed once the module is registered.
     */
    private static Map<Class, Object> proxyCache = new ConcurrentHashMap<>();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Courier instance = new Courier();

    private AppConfig appConfig = new AppConfig();

    private Courier() {
    }

    /**
     * 获取CLCourier的实例.
     *
     * @return CLCourier的实例
     */
    public static Courier getInstance() {
        return instance;
    }

    /**
     * 初始化CLCourier.
     *
     * @param app           当前项目的Application实例
     * @param moduleCarrior 需要支持的模块在本项目中的nick name
     */
    public void init(Application app, String[] moduleCarrior) {
        // The AppConfig setters are write-once, so a repeated init keeps the first values, while
        // initModules below still runs again.
        appConfig.setApplication(app);
        appConfig.setContext(app.getApplicationContext());
        appConfig.setAppName(getAppIdentity(app));
        appConfig.setPackageName(app.getPackageName());
        appConfig.setAppVersion(getVersionCode(app));

        // Runs after AppConfig is filled, so a server's onApplication can already read it.
        initModules(moduleCarrior);
    }

    /**
     * 启动各的module服务.
     */
    public void startServers() {
        // Map iteration order is unspecified, so servers must not depend on starting in a
        // particular order. Each failure is logged and the loop moves on to the next server.
        for (String serverName : serverClasses.values()) {
            try {
                Class<?> serverClass = Class.forName(serverName);
                Method startMethod = serverClass.getMethod("onAppStart");
                // Each call makes a new instance, so onAppStart runs on an object separate from
                // the one that received onApplication.
                Object serverObject = serverClass.newInstance();
                startMethod.invoke(serverObject);
            } catch (ClassNotFoundException e) {
                CourierLog.error("cannot find server: " + serverName);
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                CourierLog.error(
                        "cannot find onAppStart method in: " + serverName);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                CourierLog.error("cannot access onAppStart method in: " + serverName);
                e.printStackTrace();
            } catch (InstantiationException e) {
                CourierLog.error("cannot instantiate server: " + serverName);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                CourierLog.error("cannot invoke onAppStart method in: " + serverName);
                e.printStackTrace();
            } catch (Exception e) {
                CourierLog.error("invoke onAppStart method in: " + serverName + " failed!");
                e.printStackTrace();
            }
        }
    }

    private String getAppIdentity(Application app) {
        // Returns "" when the manifest has no application_identity meta-data; AppConfig treats
        // that as set, since it is not null.
        String appName = "";
        try {
            PackageManager packageManager = app.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                if (applicationInfo.metaData.containsKey("application_identity")) {
                    appName = applicationInfo.metaData.getString("application_identity");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            CourierLog.error("cannot get application name!");
        }

        return appName;
    }

    private int getVersionCode(Application app) {
        try {
            PackageManager packageManager = app.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CourierLog.error("cannot get version code!");
        }
        // Returns 0 on failure, which AppConfig treats as unset.
        return 0;
    }

    private void initModules(String[] modules) {

        for (String module : modules) {
            // Example: "clfeedback" becomes com.dratetia.support.courier.ClfeedbackCourierIndex.
            String className = "com.dratetia.support.courier." + capitalize(module) + "CourierIndex";
            try {
                // Loading the class runs its static block, and that block registers the server;
                // the returned Class itself is not needed.
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                CourierLog.error("cannot find class " + className);
            }
        }

        // A second pass, so every index class has registered before any server is initialised.
        for (String module : modules) {
            try {
                // "app" is skipped here, so its server gets no onApplication call, though
                // startServers still reaches it if it is registered.
                if (TextUtils.equals(module, "app")) {
                    continue;
                }

                if (!serverClasses.containsKey(module)) {
                    CourierLog.warn("cannot find server of module: " + module);
                    continue;
                }

                Class<?> serverClass = Class.forName(serverClasses.get(module));
                // Each server needs a public onApplication(String) and a public no-argument
                // constructor; the module nickname is passed in.
                Method initMethod = serverClass.getMethod("onApplication", String.class);
                Object serverObject = serverClass.newInstance();
                initMethod.invoke(serverObject, module);
            } catch (ClassNotFoundException e) {
                CourierLog.error(
                        "cannot find client class or server class of module " + module + "!");
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                CourierLog.error("cannot find init method when init module: " + module);
                e.printStackTrace();
            } catch (InstantiationException e) {
                CourierLog.error("cannot instantiate server client of module: " + module);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                CourierLog.error("cannot access init method when init module: " + module);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                CourierLog.error("cannot invoke init method when init module: " + module);
                e.printStackTrace();
            } catch (Exception e) {
                CourierLog.error("init module " + module + " failed!");
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取某个模块的代理class实现.
     *
     * @param <T>         泛型
     * @param clientClass 待映射的代理的类型
     * @return 通过泛型指定的class代理类
     */
    @SuppressWarnings("unchecked")
    public <T> T createClient(Class<T> clientClass) {
        Object resultProxy = null;
        String nickName = null;
        try {
            // A cached proxy is returned without checking the registry again.
            if (proxyCache.containsKey(clientClass)) {
                return (T) proxyCache.get(clientClass);
            }

            CourierInject clientAnnotation = clientClass.getAnnotation(CourierInject.class);
            // An interface without @CourierInject gives a null annotation; the exception lands in
            // the final catch and null is returned.
            nickName = clientAnnotation.value();
            // An unregistered nickname is logged and null is returned, so callers must check the
            // result.
            if (!serverClasses.containsKey(nickName)) {
                CourierLog.error(
                        "cannot find implementation with nick name: " + nickName
                                + ". forget add module key when initialize CLCourier?");
            } else {
                Class<?> serverClass = Class.forName(serverClasses.get(nickName));
                resultProxy = createProxy(clientClass, serverClass);
                proxyCache.put(clientClass, resultProxy);
            }
        } catch (ClassCastException e) {
            CourierLog.error("cannot create proxy!");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            CourierLog.error("cannot find class with nick name: " + nickName);
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            CourierLog.error("cannot create proxy!");
            e.printStackTrace();
        }

        //noinspection unchecked
        return (T) resultProxy;
    }

    private Object createProxy(Class clientClass, Class serverClass)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        ClassLoader classLoader = clientClass.getClassLoader();
        Class<?>[] interfaces = new Class[]{clientClass};
        // ModuleProxy receives the server class, and the proxy implements only clientClass.
        ModuleProxy moduleProxy = new ModuleProxy(serverClass);
        return Proxy.newProxyInstance(classLoader, interfaces, moduleProxy);
    }

    /**
     * Hands a scheme link to each module's server (its handleScheme) until one handles it.
     *
     * @return whether a module handled the link
     */
    public boolean handleSchemeByOtherModule(Context context, Uri uri) {
        // The first server whose handleScheme returns Boolean TRUE wins. false, null, a missing
        // method or any exception moves on to the next server, and the order across servers is
        // unspecified.
        for (String serverName : serverClasses.values()) {
            try {
                Class<?> serverClass = Class.forName(serverName);
                Method handleMethod = serverClass.getMethod("handleScheme", Context.class, Uri.class);
                if (Boolean.TRUE.equals(handleMethod.invoke(serverClass.newInstance(), context, uri))) {
                    return true;
                }
            } catch (Exception e) {
                CourierLog.error("cannot hand the scheme to: " + serverName);
            }
        }
        return false;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * 注册server实现类.
     *
     * @param nickName        需要支持的模块的昵称
     * @param serverClassName server类
     */
    public static void registerServer(String nickName, String serverClassName) {
        // Overwrites any earlier entry for the same nickname.
        serverClasses.put(nickName, serverClassName);
    }


    /**
     * Uppercases only an ASCII lowercase first letter by subtracting 32, e.g. 'c' (99) becomes 'C'
     * (67); any other first character leaves the string unchanged.
     */
    private String capitalize(String lowcase) {
        char[] chars = lowcase.toCharArray();
        if (chars[0] >= 'a' && chars[0] <= 'z') {
            chars[0] -= 32;
            String result = String.valueOf(chars);
            return result;
        }
        return lowcase;
    }
}
