/*
 * Builds the application-wide object graph. Builder takes a required AppModule and creates an
 * ApiModule, and the private constructor runs initialize once to link every provider to the ones
 * it depends on. Most providers are wrapped in DoubleCheck, so each object is built on its first
 * get() and then shared. createActivityComponent returns a per-activity subcomponent, an inner
 * class that reads these shared providers and adds its own StepIndicator provider. Its inject
 * methods write the results into the activity and the fragments.
 */
package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ViewModel;

import com.talvivan.ovconfig.MainConfigActivity;
import com.talvivan.ovconfig.MainConfigInjector;
import com.talvivan.ovconfig.StatusListener;
import com.talvivan.ovconfig.device.AccountListFragment;
import com.talvivan.ovconfig.device.AccountListFieldInjector;
import com.talvivan.ovconfig.device.ActivityBoundFactory;
import com.talvivan.ovconfig.device.ActivityComponent;
import com.talvivan.ovconfig.device.ConfigCompleteFragment;
import com.talvivan.ovconfig.device.ConfigureNetworkFragment;
import com.talvivan.ovconfig.device.DeviceConfigFragment;
import com.talvivan.ovconfig.device.ConfigCompleteFieldInjector;
import com.talvivan.ovconfig.device.ConfigureNetworkFieldInjector;
import com.talvivan.ovconfig.device.NtpTestFieldInjector;
import com.talvivan.ovconfig.device.DeviceConfigFieldInjector;
import com.talvivan.ovconfig.device.LoginFragment;
import com.talvivan.ovconfig.device.PasswordFragment;
import com.talvivan.ovconfig.device.PasswordFieldInjector;
import com.talvivan.ovconfig.device.StepIndicatorFactory;
import com.talvivan.ovconfig.device.LoginFieldInjector;
import com.talvivan.ovconfig.device.CheckInTestFragment;
import com.talvivan.ovconfig.device.SaveConfigStatusFragment;
import com.talvivan.ovconfig.device.NtpTestFragment;
import com.talvivan.ovconfig.device.CheckInTestFieldInjector;
import com.talvivan.ovconfig.device.TestCompleteFieldInjector;
import com.talvivan.ovconfig.device.SsoLoginFieldInjector;
import com.talvivan.ovconfig.device.SsoLoginFragment;
import com.talvivan.ovconfig.device.StepIndicator;
import com.talvivan.ovconfig.device.TestCompleteFragment;
import com.talvivan.ovconfig.device.SaveConfigStatusFieldInjector;
import com.talvivan.ovconfig.http.AccountAPI;
import com.talvivan.ovconfig.http.AccountApiFactory;
import com.talvivan.ovconfig.http.HostSelectionInterceptorFactory;
import com.talvivan.ovconfig.http.ApiModule;
import com.talvivan.ovconfig.http.DeviceAPI;
import com.talvivan.ovconfig.http.DeviceApiFactory;
import com.talvivan.ovconfig.http.HostSelectionInterceptor;
import com.talvivan.ovconfig.http.OkHttpClientFactory;
import com.talvivan.ovconfig.http.OneVueAPI;
import com.talvivan.ovconfig.http.OneVueApiFactory;
import com.talvivan.ovconfig.http.RetrofitFactory;
import com.talvivan.ovconfig.viewmodel.AccountViewModel;
import com.talvivan.ovconfig.viewmodel.ConfigViewModel;
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModel;
import com.talvivan.ovconfig.viewmodel.DeviceSetupViewModelFactory;
import com.talvivan.ovconfig.viewmodel.ConfigViewModelFactory;
import com.talvivan.ovconfig.viewmodel.ViewModelFactory;
import com.talvivan.ovconfig.viewmodel.ViewModelFactoryProvider;
import ble.BleManager;
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFieldInjector;
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment;
import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;

import java.util.Map;

import retrofit2.Retrofit;

/**
 * Component that wires the application and API modules into providers.
 */
public final class DaggerAppComponent implements AppComponent {
    /**
     * Each provider field is assigned once in initialize during construction, and only read
     * afterwards, by the activity subcomponent and by other providers.
     */
    private Provider<StatusListener> statusListenerProvider;
    private Provider<BluetoothAdapter> bluetoothAdapterProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<DeviceSetupViewModel> deviceSetupViewModelProvider;
    private Provider<AccountViewModel> accountViewModelProvider;
    private Provider<ConfigViewModel> configViewModelProvider;
    /**
     * Maps each view model class to the provider that builds it; initialize puts three entries
     * here and hands the map to ViewModelFactoryProvider.
     */
    private Provider<Map<Class<? extends ViewModel>,
            Provider<ViewModel>>> viewModelProviders;
    /**
     * Cached with DoubleCheck, so the activity and every fragment except DeviceListFragment get
     * one shared ViewModelFactory.
     */
    private Provider<ViewModelFactory> viewModelFactory;
    private Provider<Moshi> moshiProvider;
    private Provider<Context> contextProvider;
    /**
     * Built from the adapter, context and Moshi providers; read by the DeviceSetupViewModel
     * provider and by DeviceListFragment.
     */
    private Provider<BleManager> bleManagerProvider;

    /**
     * Feeds both the OkHttpClient provider and the AccountViewModel provider.
     */
    private Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider;

    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<OneVueAPI> oneVueApiProvider;

    /**
     * Assigned first in initialize, because the shared preferences, Bluetooth adapter and all
     * three view model providers take it as input.
     */
    private Provider<Application> applicationProvider;
    private Provider<DeviceAPI> deviceApiProvider;
    private Provider<AccountAPI> accountApiProvider;

    /**
     * The constructor is private, so a component can only come from
     * builder().appModule(...).build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here: each provider is passed into later create calls, so assigning a
     * dependent before its dependency would hand it a still-null field. For example,
     * bleManagerProvider must follow the adapter, context and Moshi providers it is built from.
     */
    private void initialize(final AppModule appModuleField,
                            final ApiModule httpModuleField) {
        // DoubleCheck.provider caches the first get() result of the wrapped provider and returns
        // that same object on every later get().
        this.applicationProvider = DoubleCheck.provider(ApplicationProvider.create(appModuleField));
        this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesProvider.create(appModuleField, applicationProvider));
        this.bluetoothAdapterProvider = DoubleCheck.provider(BluetoothAdapterProvider.create(appModuleField, applicationProvider));
        this.contextProvider = DoubleCheck.provider(ContextProvider.create(appModuleField));
        this.moshiProvider = DoubleCheck.provider(MoshiProvider.create(appModuleField));
        this.bleManagerProvider = DoubleCheck.provider(BleManagerProvider.create(appModuleField, bluetoothAdapterProvider, contextProvider, moshiProvider));
        this.statusListenerProvider = DoubleCheck.provider(StatusListenerProvider.create(appModuleField));
        // HostSelectionInterceptorFactory yields the interceptor that the OkHttpClient provider on the next line is
        // built from.
        this.hostSelectionInterceptorProvider = DoubleCheck.provider(HostSelectionInterceptorFactory.create(httpModuleField));
        this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(httpModuleField, hostSelectionInterceptorProvider));
        // Combines moshi, the OkHttpClient provider and context. The three API providers below all share
        // this one Retrofit provider.
        this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(httpModuleField, moshiProvider, okHttpClientProvider, contextProvider));
        // Because retrofitProvider is cached, whichever of these three is requested first triggers
        // the Retrofit build, and the other two reuse it.
        this.oneVueApiProvider = DoubleCheck.provider(OneVueApiFactory.create(httpModuleField, retrofitProvider));
        this.deviceApiProvider = DoubleCheck.provider(DeviceApiFactory.create(httpModuleField, retrofitProvider));
        this.accountApiProvider = DoubleCheck.provider(AccountApiFactory.create(httpModuleField, retrofitProvider));
        // Unlike the providers above, the three view model providers are not wrapped with
        // DoubleCheck.provider. DeviceSetupViewModelFactory builds the DeviceSetupViewModel provider.
        this.deviceSetupViewModelProvider = DeviceSetupViewModelFactory.create(applicationProvider, sharedPreferencesProvider, bleManagerProvider, statusListenerProvider, oneVueApiProvider, deviceApiProvider, accountApiProvider, moshiProvider);
        // Since hostSelectionInterceptorProvider is cached, this view model receives the same
        // interceptor object that the OkHttpClient provider was given.
        this.accountViewModelProvider = com.talvivan.ovconfig.viewmodel.AccountViewModelFactory.create(applicationProvider, sharedPreferencesProvider, accountApiProvider, oneVueApiProvider, hostSelectionInterceptorProvider, statusListenerProvider, moshiProvider);
        this.configViewModelProvider = ConfigViewModelFactory.create(applicationProvider);
        // builder(3) sizes the map for the three entries below. The raw (Provider) casts are
        // needed because a Provider<DeviceSetupViewModel> is not a Provider<ViewModel> under Java
        // generics.
        this.viewModelProviders = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3)
                .put(DeviceSetupViewModel.class, (Provider) deviceSetupViewModelProvider)
                .put(AccountViewModel.class, (Provider) accountViewModelProvider)
                .put(ConfigViewModel.class, (Provider) configViewModelProvider)
                .build();
        // Only the factory itself is cached here; the map it receives holds the uncached view
        // model providers.
        this.viewModelFactory = DoubleCheck.provider(ViewModelFactoryProvider.create(viewModelProviders));
    }

    /**
     * A null viewModule makes checkNotNull throw NullPointerException. Each call returns a new
     * subcomponent with its own StepIndicator cache, while all subcomponents share this
     * component's providers.
     */
    @Override
    public ActivityComponent createActivityComponent(ActivityBoundFactory viewModule) {
        Preconditions.checkNotNull(viewModule);
        return new ActivitySubcomponentImpl(viewModule);
    }

    /**
     * A non-static inner class, so it reads the enclosing component's provider fields directly;
     * the only provider it adds is the StepIndicator one, scoped to this instance.
     */
    private final class ActivitySubcomponentImpl implements ActivityComponent {
        private Provider<StepIndicator> stepIndicatorProvider;

        private ActivitySubcomponentImpl(ActivityBoundFactory viewModuleParam) {
            initializeParam(viewModuleParam);
        }

        private void initializeParam(ActivityBoundFactory viewModuleParam) {
            // The StepIndicator is built from the view module plus the app-level Context, and
            // DoubleCheck makes it one per subcomponent rather than one per injection.
            this.stepIndicatorProvider = DoubleCheck.provider(StepIndicatorFactory.create(viewModuleParam, contextProvider));
        }

        /**
         * The parameter type decides which private injector runs.
         */
        @Override
        public MainConfigActivity injectMainConfigActivity(MainConfigActivity activity) {
            return injectMainActivity(activity);
        }

        /**
         * Each void inject overload below forwards to its matching private injector and discards
         * the instance that injector returns.
         */
        @Override
        public void inject(AccountListFragment fragment) {
            injectAccountListFragment(fragment);
        }

        @Override
        public void inject(ConfigCompleteFragment fragment) {
            injectConfigCompleteFragment(fragment);
        }

        @Override
        public void inject(DeviceListFragment fragment) {
            injectDeviceListFragment(fragment);
        }

        @Override
        public void inject(DeviceConfigFragment fragment) {
            injectDeviceConfigFragment(fragment);
        }

        @Override
        public void inject(SaveConfigStatusFragment fragment) {
            injectSaveConfigStatusFragment(fragment);
        }

        @Override
        public void inject(ConfigureNetworkFragment fragment) {
            injectConfigureNetworkFragment(fragment);
        }

        @Override
        public void inject(LoginFragment fragment) {
            injectLoginFragment(fragment);
        }

        @Override
        public void inject(SsoLoginFragment fragment) {
            injectSsoLoginFragment(fragment);
        }

        @Override
        public void inject(NtpTestFragment fragment) {
            injectNtpTestFragment(fragment);
        }

        @Override
        public void inject(PasswordFragment fragment) {
            injectPasswordFragment(fragment);
        }

        @Override
        public void inject(CheckInTestFragment fragment) {
            injectCheckInTestFragment(fragment);
        }

        @Override
        public void inject(TestCompleteFragment fragment) {
            injectTestCompleteFragment(fragment);
        }

        /**
         * Writes four dependencies through MainConfigInjector in this order: preferences, adapter,
         * view model factory, step indicator. The first three come from cached app-level
         * providers, so every activity gets the same objects. The step indicator is the one
         * belonging to this subcomponent. Whatever the adapter provider yields, null included, is
         * stored.
         */
        private MainConfigActivity injectMainActivity(MainConfigActivity instance) {
            MainConfigInjector.injectPreferences(instance, sharedPreferencesProvider.get());
            MainConfigInjector.injectBluetoothAdapter(instance, bluetoothAdapterProvider.get());
            MainConfigInjector.injectViewModelFactory(instance, viewModelFactory.get());
            MainConfigInjector.injectProgressView(instance, stepIndicatorProvider.get());
            return instance;
        }

        private AccountListFragment injectAccountListFragment(AccountListFragment instance) {
            // This and the fragment injectors after it, except the DeviceListFragment one, pass
            // the same cached ViewModelFactory to the fragment's field injector.
            AccountListFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private ConfigCompleteFragment injectConfigCompleteFragment(ConfigCompleteFragment instance) {
            ConfigCompleteFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        /**
         * The only fragment that receives the app-wide cached BleManager instead of the
         * ViewModelFactory.
         */
        private DeviceListFragment injectDeviceListFragment(DeviceListFragment instance) {
            DeviceListFieldInjector.injectField(instance, bleManagerProvider.get());
            return instance;
        }

        private DeviceConfigFragment injectDeviceConfigFragment(DeviceConfigFragment instance) {
            DeviceConfigFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private SaveConfigStatusFragment injectSaveConfigStatusFragment(SaveConfigStatusFragment instance) {
            SaveConfigStatusFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private ConfigureNetworkFragment injectConfigureNetworkFragment(ConfigureNetworkFragment instance) {
            ConfigureNetworkFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private LoginFragment injectLoginFragment(LoginFragment instance) {
            LoginFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private SsoLoginFragment injectSsoLoginFragment(SsoLoginFragment instance) {
            SsoLoginFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private NtpTestFragment injectNtpTestFragment(NtpTestFragment instance) {
            NtpTestFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private PasswordFragment injectPasswordFragment(PasswordFragment instance) {
            PasswordFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private CheckInTestFragment injectCheckInTestFragment(CheckInTestFragment instance) {
            CheckInTestFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private TestCompleteFragment injectTestCompleteFragment(TestCompleteFragment instance) {
            TestCompleteFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }
    }

    /**
     * Holds the modules until build. appModule must be set, while httpModule has no setter and is
     * only ever created inside build.
     */
    public static final class Builder {
        private AppModule appModuleField;
        private ApiModule httpModule;

        private Builder() {
        }

        /**
         * checkBuilderRequirement throws IllegalStateException if appModule was never called.
         * httpModule is created only while it is still null, so a second build on the same builder
         * reuses that ApiModule and AppModule, yet still returns a new component with its own
         * provider caches.
         */
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(appModuleField, AppModule.class);
            if (httpModule == null) {
                this.httpModule = new ApiModule();
            }
            return new DaggerAppComponent(appModuleField, httpModule);
        }

        /**
         * Passes the module through Preconditions.checkNotNull before storing it. Calling this again replaces the
         * earlier module.
         */
        public Builder appModule(AppModule module) {
            this.appModuleField = Preconditions.checkNotNull(module);
            return this;
        }
    }

    /**
     * Private, so instances only come from Builder.build; all wiring happens in initialize before
     * the constructor returns.
     */
    private DaggerAppComponent(final AppModule appModuleField,
                               final ApiModule httpModuleField) {

        initialize(appModuleField, httpModuleField);
    }
}
