package com.talvivan.ovconfig.di;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.t;

import com.talvivan.ovconfig.MainConfigActivity;
import com.talvivan.ovconfig.MainConfigInjector;
import com.talvivan.ovconfig.StatusListener;
import com.talvivan.ovconfig.device.AccountListFragment;
import com.talvivan.ovconfig.device.ActivityFieldInjector;
import com.talvivan.ovconfig.device.ActivityBoundFactory;
import com.talvivan.ovconfig.device.AppInjector;
import com.talvivan.ovconfig.device.ConfigCompleteFragment;
import com.talvivan.ovconfig.device.ConfigureNetworkFragment;
import com.talvivan.ovconfig.device.DeviceConfigFragment;
import com.talvivan.ovconfig.device.DeviceFieldInjector;
import com.talvivan.ovconfig.device.DeviceInfoFieldInjector;
import com.talvivan.ovconfig.device.FragmentFieldInjector;
import com.talvivan.ovconfig.device.ListFieldInjector;
import com.talvivan.ovconfig.device.LoginFragment;
import com.talvivan.ovconfig.device.PasswordFragment;
import com.talvivan.ovconfig.device.ProfileFieldInjector;
import com.talvivan.ovconfig.device.ProvidedContextFactory;
import com.talvivan.ovconfig.device.RecordFieldInjector;
import com.talvivan.ovconfig.device.SaveConfigStatusFragment;
import com.talvivan.ovconfig.device.SaveConfigStatusFragment2;
import com.talvivan.ovconfig.device.SaveStatusFragment;
import com.talvivan.ovconfig.device.ScreenFieldInjector;
import com.talvivan.ovconfig.device.ServiceFieldInjector;
import com.talvivan.ovconfig.device.SettingsFieldInjector;
import com.talvivan.ovconfig.device.SsoLoginFragment;
import com.talvivan.ovconfig.device.StepIndicator;
import com.talvivan.ovconfig.device.TestCompleteFragment;
import com.talvivan.ovconfig.device.WizardFieldInjector;
import com.talvivan.ovconfig.http.AccountAPI;
import com.talvivan.ovconfig.http.AccountApiFactory;
import com.talvivan.ovconfig.http.AddDeviceFlowFactory;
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
import com.talvivan.ovconfig.viewmodel.ServiceFactory;
import com.talvivan.ovconfig.viewmodel.SettingsStoreFactory;
import com.talvivan.ovconfig.viewmodel.ViewModelFactory;
import com.talvivan.ovconfig.viewmodel.ViewModelFactoryProvider;
import ble.BleManager;
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFieldInjector;
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment;
import com.squareup.moshi.p;

import h.b0;

import java.util.Map;

import k.u;

/**
 * Component that wires the application and API modules into providers.
 */
public final class DaggerAppComponent implements SessionFactory {
    /**
     * Every provider field is assigned once in initialize() and never reassigned afterwards.
     */
    private f.a.a<StatusListener> configProvider;
    private f.a.a<BluetoothAdapter> bluetoothAdapterProvider;
    private f.a.a<SharedPreferences> sharedPreferencesProvider;
    private f.a.a<DeviceSetupViewModel> deviceSetupViewModelProvider;
    private f.a.a<AccountViewModel> accountViewModelProvider;
    private f.a.a<ConfigViewModel> configViewModelProvider;
    private f.a.a<Map<Class<? extends t>,
            f.a.a<t>>> viewModelProviders;
    private f.a.a<ViewModelFactory> viewModelFactory;
    private f.a.a<p> moshiProvider;
    private f.a.a<Context> contextProvider;
    private f.a.a<BleManager> clientProvider;

    /**
     * Despite the name, this holds the HostSelectionInterceptor. It feeds both the b0 provider and
     * the AccountViewModel provider.
     */
    private f.a.a<HostSelectionInterceptor> httpClientProvider;

    private f.a.a<b0> okHttpClientProvider;
    private f.a.a<u> retrofitProvider;
    private f.a.a<OneVueAPI> oneVueApiProvider;

    private f.a.a<Application> applicationProvider;
    private f.a.a<DeviceAPI> deviceApiProvider;
    private f.a.a<AccountAPI> accountApiProvider;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order follows dependencies. Each create() receives a field's current value, so moving a line
     * above the providers it takes would pass null into it.
     */
    private void initialize(final AppModule appModuleField,
                            final ApiModule httpModuleField) {
        // Comes first because preferences, Bluetooth and the view model providers all take the
        // Application provider.
        this.applicationProvider = e.a.c_2.a(ApplicationProvider.create(appModuleField));
        this.sharedPreferencesProvider = e.a.c_2.a(SharedPreferencesProvider.create(appModuleField, applicationProvider));
        this.bluetoothAdapterProvider = e.a.c_2.a(BluetoothAdapterProvider.create(appModuleField, applicationProvider));
        this.contextProvider = e.a.c_2.a(ContextProvider.create(appModuleField));
        this.moshiProvider = e.a.c_2.a(MoshiProvider.create(appModuleField));
        // Must follow the adapter, context and moshi providers, which it receives.
        this.clientProvider = e.a.c_2.a(ClientProvider.create(appModuleField, bluetoothAdapterProvider, contextProvider, moshiProvider));
        this.configProvider = e.a.c_2.a(ConfigProvider.create(appModuleField));
        // AddDeviceFlowFactory yields the interceptor that the b0 provider on the next line is
        // built from.
        this.httpClientProvider = e.a.c_2.a(AddDeviceFlowFactory.create(httpModuleField));
        this.okHttpClientProvider = e.a.c_2.a(OkHttpClientFactory.create(httpModuleField, httpClientProvider));
        // Combines moshi, the b0 provider and context. The three API providers below all share
        // this one u provider.
        this.retrofitProvider = e.a.c_2.a(RetrofitFactory.create(httpModuleField, moshiProvider, okHttpClientProvider, contextProvider));
        this.oneVueApiProvider = e.a.c_2.a(OneVueApiFactory.create(httpModuleField, retrofitProvider));
        this.deviceApiProvider = e.a.c_2.a(DeviceApiFactory.create(httpModuleField, retrofitProvider));
        this.accountApiProvider = e.a.c_2.a(AccountApiFactory.create(httpModuleField, retrofitProvider));
        // Unlike the providers above, the three view model providers are not wrapped with
        // e.a.c_2.a. ServiceFactory builds the DeviceSetupViewModel provider.
        this.deviceSetupViewModelProvider = ServiceFactory.create(applicationProvider, sharedPreferencesProvider, clientProvider, configProvider, oneVueApiProvider, deviceApiProvider, accountApiProvider, moshiProvider);
        this.accountViewModelProvider = com.talvivan.ovconfig.viewmodel.RepositoryFactory.create(applicationProvider, sharedPreferencesProvider, accountApiProvider, oneVueApiProvider, httpClientProvider, configProvider, moshiProvider);
        this.configViewModelProvider = SettingsStoreFactory.create(applicationProvider);
        // Maps each view model class to its provider. The argument 3 equals the number of entries
        // added.
        this.viewModelProviders = e.a.d_2.b(3)
                .c(DeviceSetupViewModel.class, deviceSetupViewModelProvider)
                .c(AccountViewModel.class, accountViewModelProvider)
                .c(ConfigViewModel.class, configViewModelProvider)
                .b();
        // The factory receives the whole class-to-provider map, so a view model missing from it
        // cannot be reached through the factory.
        this.viewModelFactory = e.a.c_2.a(ViewModelFactoryProvider.create(viewModelProviders));
    }

    /**
     * Each call builds a new activity subcomponent that shares this component's providers.
     */
    @Override
    public AppInjector createSession(ActivityBoundFactory viewModule) {
        e.a.e_2.b(viewModule);
        return new ActivitySubcomponentImpl(viewModule);
    }

    /**
     * Activity-level injector. It reads the outer component's providers and adds only the
     * StepIndicator provider bound to the view module.
     */
    private final class ActivitySubcomponentImpl implements AppInjector {
        private f.a.a<StepIndicator> serviceProvider;

        private ActivitySubcomponentImpl(ActivityBoundFactory viewModuleParam) {
            initializeParam(viewModuleParam);
        }

        private void initializeParam(ActivityBoundFactory viewModuleParam) {
            // Relies on the outer contextProvider, which the parent's constructor has already set.
            this.serviceProvider = e.a.c_2.a(ProvidedContextFactory.create(viewModuleParam, contextProvider));
        }

        /**
         * The public method names do not match what they inject. The parameter type decides which
         * private injector runs.
         */
        @Override
        public MainConfigActivity injectMainConfigActivity(MainConfigActivity activity) {
            return injectMainActivity(activity);
        }

        @Override
        public void injectAccountStore(AccountListFragment fragment) {
            injectDialog(fragment);
        }

        @Override
        public void injectAddDeviceScreen(ConfigCompleteFragment fragment) {
            injectReceiver(fragment);
        }

        @Override
        public void injectBluetoothView(DeviceListFragment fragment) {
            injectInterceptor(fragment);
        }

        @Override
        public void injectTaskRunner(DeviceConfigFragment fragment) {
            injectJob(fragment);
        }

        @Override
        public void injectDeviceListScreen(SaveConfigStatusFragment2 fragment) {
            injectPresenter(fragment);
        }

        @Override
        public void injectDeviceDetailScreen(ConfigureNetworkFragment fragment) {
            injectService(fragment);
        }

        @Override
        public void injectFirmwareScreen(LoginFragment fragment) {
            injectCallback(fragment);
        }

        @Override
        public void injectNtpScreen(SsoLoginFragment fragment) {
            injectDelegate(fragment);
        }

        @Override
        public void injectWriteScreen(SaveStatusFragment fragment) {
            injectTask(fragment);
        }

        @Override
        public void injectCheckinService(PasswordFragment fragment) {
            injectListener(fragment);
        }

        @Override
        public void injectSessionHolder(SaveConfigStatusFragment fragment) {
            injectAdapter(fragment);
        }

        @Override
        public void injectSettingsScreen(TestCompleteFragment fragment) {
            injectController(fragment);
        }

        /**
         * Fills preferences, Bluetooth adapter, view model factory and progress view, each taken
         * from its provider at injection time.
         */
        private MainConfigActivity injectMainActivity(MainConfigActivity instance) {
            MainConfigInjector.injectPreferences(instance, sharedPreferencesProvider.get());
            MainConfigInjector.injectBluetoothAdapter(instance, bluetoothAdapterProvider.get());
            MainConfigInjector.injectConfig(instance, viewModelFactory.get());
            MainConfigInjector.injectSettings(instance, serviceProvider.get());
            return instance;
        }

        private AccountListFragment injectDialog(AccountListFragment instance) {
            ActivityFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private ConfigCompleteFragment injectReceiver(ConfigCompleteFragment instance) {
            DeviceFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        /**
         * The only fragment here that receives the BleManager instead of the view model factory.
         */
        private DeviceListFragment injectInterceptor(DeviceListFragment instance) {
            DeviceListFieldInjector.injectField(instance, clientProvider.get());
            return instance;
        }

        private DeviceConfigFragment injectJob(DeviceConfigFragment instance) {
            ListFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private SaveConfigStatusFragment2 injectPresenter(SaveConfigStatusFragment2 instance) {
            WizardFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private ConfigureNetworkFragment injectService(ConfigureNetworkFragment instance) {
            DeviceInfoFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private LoginFragment injectCallback(LoginFragment instance) {
            RecordFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private SsoLoginFragment injectDelegate(SsoLoginFragment instance) {
            SettingsFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private SaveStatusFragment injectTask(SaveStatusFragment instance) {
            FragmentFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private PasswordFragment injectListener(PasswordFragment instance) {
            ProfileFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private SaveConfigStatusFragment injectAdapter(SaveConfigStatusFragment instance) {
            ScreenFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private TestCompleteFragment injectController(TestCompleteFragment instance) {
            ServiceFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }
    }

    public static final class Builder {
        private AppModule appModuleField;
        private ApiModule httpModule;

        private Builder() {
        }

        /**
         * The app module is required. The builder offers no way to set the API module, so a new
         * ApiModule is always created here.
         */
        public SessionFactory build() {
            e.a.e_2.a(appModuleField, AppModule.class);
            if (httpModule == null) {
                this.httpModule = new ApiModule();
            }
            return new DaggerAppComponent(appModuleField, httpModule);
        }

        /**
         * Passes the module through e.a.e_2.b before storing it. Calling this again replaces the
         * earlier module.
         */
        public Builder appModule(AppModule module) {
            this.appModuleField = e.a.e_2.b(module);
            return this;
        }
    }

    /**
     * Private, so instances come only from Builder.build(), which supplies both modules.
     */
    private DaggerAppComponent(final AppModule appModuleField,
                               final ApiModule httpModuleField) {

        initialize(appModuleField, httpModuleField);
    }
}
