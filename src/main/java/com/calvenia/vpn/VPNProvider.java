/*
 * Wires up the app's global services from a single onCreate. It installs crash and RxJava error
 * handlers and sets up storage, utility and UI-scaling libraries. It then creates each service
 * implementation at most once and registers it in CentralHub under its interface. After that it
 * starts the clash and notice managers and hooks several managers into activity lifecycle events.
 * The order matters: the calls to CentralHub.get near the end need the registrations made earlier.
 * Finally it subscribes itself to repository event buses, so its @Subscribe methods handle login,
 * logout and privacy-consent events on the main thread, and any setup that needs consent is put
 * off until the user agrees.
 */
package com.calvenia.vpn;

import io.reactivex.Single;
import callbacks.ToastErrorConsumer;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IAudioPlayer;
import com.calvenia.centralhub.services.ICrashReport;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.centralhub.services.IHttpHeader;
import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.centralhub.services.IInteraction;
import com.calvenia.centralhub.services.ILoading;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IMigration;
import com.calvenia.centralhub.services.IResourcePathProvider;
import com.calvenia.centralhub.services.IRouter;
import com.calvenia.centralhub.services.IStatistics;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.common.Common;
import com.calvenia.common.services.AudioPlayerImpl;
import com.calvenia.common.services.CrashReportImpl;
import com.calvenia.common.services.DeviceIdImpl;
import com.calvenia.common.services.HttpHeaderImpl;
import com.calvenia.common.services.InstallHelperImpl;
import com.calvenia.common.services.InteractionImpl;
import com.calvenia.common.services.LoadingImpl;
import com.calvenia.common.services.ToastImpl;
import com.calvenia.core.Secure;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.DataCenter;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RepositoryCallback;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.utils.EventBusUtil;
import com.calvenia.third.login.Login;
import com.calvenia.uikit.UIKit;
import com.calvenia.uikit.util.CrashCollectHandler;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.vpn.manager.AgentManager;
import com.calvenia.vpn.manager.BuyVipActivityManager;
import com.calvenia.vpn.manager.CheckLoginInterceptor;
import com.calvenia.vpn.manager.CheckOfficialAccountManager;
import com.calvenia.vpn.manager.LocalNotificationManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.manager.NoticeDialogManager;
import com.calvenia.vpn.manager.UpgradeDialogManager;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.manager.clash.ClashLogManager;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.notice.NoticeManager;
import com.calvenia.vpn.service.ConfigProviderImpl;
import com.calvenia.vpn.service.LoggerImpl;
import com.calvenia.vpn.service.MigrationImpl;
import com.calvenia.vpn.service.PermissionApplyManagerImpl;
import com.calvenia.vpn.service.ResourcePathProviderImpl;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.service.StatisticsImpl;
import com.github.kr328.clash.common.log.Log;
import com.hjq.toast.Toaster;
import com.jsdata.phase.app.R;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VPNProvider extends InitProvider {
    public static final int defaultCode = 0;

    @Override
    public final boolean onCreate() {
        // If the superclass reports failure, none of the setup runs and false is passed on.
        if (!super.onCreate()) {
            return false;
        }
        Application application = (Application) getContext().getApplicationContext();
        // Double-checked locking creates exactly one CrashCollectHandler. It then becomes the
        // default handler for uncaught exceptions on threads that have no handler of their own.
        if (CrashCollectHandler.instance == null) {
            synchronized (CrashCollectHandler.class) {
                if (CrashCollectHandler.instance == null) {
                    CrashCollectHandler.instance = new CrashCollectHandler();
                }
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(CrashCollectHandler.instance);
        // RxJavaPlugins sends this handler the errors that cannot reach any subscriber, for
        // example an error raised after its stream has been disposed.
        RxJavaPlugins.setErrorHandler(new RepositoryCallback(20));
        // Runs before MMKV.mmkvWithID is read for the statistics data below.
        MMKV.initialize(application);
        Secure.init(application);
        Utils.init(application);
        AppUtils.init(application);
        // Each "create if null, then register" pair keeps an instance that already exists, so a
        // repeated run registers the same object again instead of making a second one.
        if (ConfigProviderImpl.instance == null) {
            ConfigProviderImpl.instance = new ConfigProviderImpl();
        }
        CentralHub.register(IConfigProvider.class, ConfigProviderImpl.instance);
        if (ResourcePathProviderImpl.instance == null) {
            ResourcePathProviderImpl.instance = new ResourcePathProviderImpl();
        }
        CentralHub.register(IResourcePathProvider.class, ResourcePathProviderImpl.instance);
        RouterImpl router = RouterImpl.getInstance();
        // The interceptor is added before the router is registered, so anyone who gets IRouter
        // from the hub gets a router that already checks login.
        CheckLoginInterceptor checkLoginInterceptor = new CheckLoginInterceptor();
        router.interceptors.add(checkLoginInterceptor);
        CentralHub.register(IRouter.class, RouterImpl.getInstance());
        if (MigrationImpl.instance == null) {
            MigrationImpl.instance = new MigrationImpl();
        }
        CentralHub.register(IMigration.class, MigrationImpl.instance);
        LoggerImpl.getInstance().getClass();
        LoggerImpl.init();
        CentralHub.register(ILogger.class, LoggerImpl.getInstance());
        // Sends exceptions reported by the clash core to the app's exception log under one fixed
        // message.
        Log.writer = new Log.LogWriter() {
            @Override
            public final void write(Throwable throwable) {
                CommonUtil.logException("clash core exception", throwable);
            }
        };
        // The statistics service gets its "app" MMKV store, and is added as a ClashStateManager
        // listener, only when it is first created, so repeated runs do not add duplicate
        // listeners.
        if (StatisticsImpl.instance == null) {
            StatisticsImpl statistics = new StatisticsImpl();
            statistics.appData = MMKV.mmkvWithID("app");
            ClashStateManager.getInstance().listeners.add(statistics);
            StatisticsImpl.instance = statistics;
        }
        CentralHub.register(IStatistics.class, StatisticsImpl.instance);
        if (PermissionApplyManagerImpl.instance == null) {
            PermissionApplyManagerImpl.instance = new PermissionApplyManagerImpl();
        }
        CentralHub.register(IPermissionApplyManager.class, PermissionApplyManagerImpl.instance);
        final UIKit uiKit = UIKit.getInstance();
        final UIKit.Listener listener = new UIKit.Listener() {
        };
        uiKit.getClass();
        AutoSize.checkAndInit(application);
        // AutoSize scales layouts so that a design width of 375 dp fills the screen width.
        AutoSizeConfig.getInstance().setDesignWidthInDp(375);
        Toaster.init(application);
        uiKit.listener = listener;
        DataCenter dataCenter = DataCenter.getInstance();
        if (VpnModule.instance == null) {
            VpnModule.instance = new VpnModule();
        }
        // VpnModule is the only module registered with DataCenter here.
        dataCenter.registerModules(Collections.singletonList(VpnModule.instance));
        DataCenter.getInstance().getClass();
        // The app's and the common module's subscriber indexes go into one shared builder.
        EventBusIndex eventBusIndex = new EventBusIndex();
        EventBusBuilder eventBusBuilder = EventBusUtil.builder;
        eventBusBuilder.addIndex(eventBusIndex);
        if (Common.instance == null) {
            Common.instance = new Common();
        }
        Common.instance.getClass();
        DataCenter.getInstance().getClass();
        com.calvenia.common.EventBusIndex commonEventBusIndex = new com.calvenia.common.EventBusIndex();
        eventBusBuilder.addIndex(commonEventBusIndex);
        if (DeviceIdImpl.instance == null) {
            DeviceIdImpl.instance = new DeviceIdImpl();
        }
        CentralHub.register(IDeviceId.class, DeviceIdImpl.instance);
        if (ToastImpl.instance == null) {
            ToastImpl.instance = new ToastImpl();
        }
        CentralHub.register(IToast.class, ToastImpl.instance);
        if (CrashReportImpl.instance == null) {
            CrashReportImpl.instance = new CrashReportImpl();
        }
        CentralHub.register(ICrashReport.class, CrashReportImpl.instance);
        if (LoadingImpl.instance == null) {
            LoadingImpl.instance = new LoadingImpl();
        }
        CentralHub.register(ILoading.class, LoadingImpl.instance);
        if (AudioPlayerImpl.instance == null) {
            AudioPlayerImpl.instance = new AudioPlayerImpl();
        }
        CentralHub.register(IAudioPlayer.class, AudioPlayerImpl.instance);
        if (HttpHeaderImpl.instance == null) {
            HttpHeaderImpl.instance = new HttpHeaderImpl();
        }
        CentralHub.register(IHttpHeader.class, HttpHeaderImpl.instance);
        if (InstallHelperImpl.instance == null) {
            InstallHelperImpl.instance = new InstallHelperImpl();
        }
        CentralHub.register(IInstallHelper.class, InstallHelperImpl.instance);
        if (InteractionImpl.instance == null) {
            InteractionImpl.instance = new InteractionImpl();
        }
        CentralHub.register(IInteraction.class, InteractionImpl.instance);
        if (UpgradeDialogManager.instance == null) {
            UpgradeDialogManager.instance = new UpgradeDialogManager();
        }
        // The returned instances are thrown away; these calls only make sure each manager exists
        // before startup finishes.
        LoginManager.getInstance();
        ClashLogManager.getInstance();
        ClashConfigManager.getInstance();
        ClashServerManager.getInstance();
        if (ClashSettingManager.instance == null) {
            ClashSettingManager.instance = new ClashSettingManager();
        }
        ClashStateManager.getInstance();
        ClashNetManager.getInstance();
        if (NoticeManager.instance == null) {
            NoticeManager.instance = new NoticeManager();
        }
        if (NoticeDialogManager.instance == null) {
            NoticeDialogManager.instance = new NoticeDialogManager();
        }
        // Each manager registered here gets callbacks for the lifecycle events of every activity
        // in the application.
        application.registerActivityLifecycleCallbacks(NoticeDialogManager.instance);
        if (BuyVipActivityManager.instance == null) {
            BuyVipActivityManager.instance = new BuyVipActivityManager();
        }
        application.registerActivityLifecycleCallbacks(BuyVipActivityManager.instance);
        application.registerActivityLifecycleCallbacks(AgentManager.getInstance());
        application.registerActivityLifecycleCallbacks(CheckOfficialAccountManager.getInstance());
        // The install task runs on Schedulers.io(), wrapped by the registered install helper. Its
        // success value is discarded, and errors are shown through the registered IToast.
        IInstallHelper installHelper = CentralHub.get(IInstallHelper.class);
        RepositoryCallback installTask = new RepositoryCallback(21);
        Single subscribeOn = installHelper.wrap(Single.create(installTask).subscribeOn(Schedulers.io()));
        // With ScopeProvider.UNBOUND the subscription has no lifecycle scope, so it is never
        // disposed early and runs until it succeeds or fails.
        SingleSubscribeProxy proxy = (SingleSubscribeProxy) subscribeOn.as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND));
        Consumer onSuccess = Functions.emptyConsumer();
        IToast toast = CentralHub.get(IToast.class);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
        ImageUtil.getInstance().getClass();
        // For a session that is already verified at startup, the login handling runs at once.
        // onLogin ignores its argument, so passing null is fine.
        if (VerifyRepository.getInstance().verified) {
            onLogin(null);
        }
        // Registering makes this object's @Subscribe methods receive the events posted on the
        // verify repository's bus.
        VerifyRepository.getInstance().getEventBus().register(this);
        CommonRepository.getInstance().getClass();
        // With consent already given, notifications and sign-in start now. Otherwise the object
        // subscribes to the common repository's bus, and onPrivacyAgreed does the same two steps
        // when a PrivacyAgreedEvent arrives.
        if (AppProxy.getInstance().appConfig.isPrivacyAgreed()) {
            LocalNotificationManager.getInstance();
            Login.init(CentralHub.get(IConfigProvider.class).getConfig().getGoogle().getServerClientId());
        } else {
            CommonRepository.getInstance().getEventBus().register(this);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent loginEvent) {
        SelfRepository.getInstance().getClass();
        InfoBean infoBean = SelfInfoProxy.getInstance().info;
        if (infoBean != null) {
            CentralHub.get(ICrashReport.class).setUserId(String.valueOf(infoBean.getUser_id()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        // Code 0 shows the success toast and code 1 the outdated-session toast. Codes 2, 3 and 4
        // are ignored without a message, and any other code, such as 7, is logged as "unknown
        // logout code: 7".
        int code = logoutEvent.code;
        if (code == 0) {
            CentralHub.get(IToast.class).show(R.string.app_logout_success);
            return;
        }
        if (code == 1) {
            CentralHub.get(IToast.class).show(R.string.app_logout_outdated);
            return;
        }
        if (code != 2 && code != 3 && code != 4) {
            CommonUtil.log("unknown logout code: " + logoutEvent.code);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyAgreed(PrivacyAgreedEvent privacyAgreedEvent) {
        LocalNotificationManager.getInstance();
        Login.init(CentralHub.get(IConfigProvider.class).getConfig().getGoogle().getServerClientId());
    }
}
