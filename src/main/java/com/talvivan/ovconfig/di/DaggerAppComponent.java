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
import com.talvivan.ovconfig.device.CheckInTestFragment;
import com.talvivan.ovconfig.device.SaveConfigStatusFragment;
import com.talvivan.ovconfig.device.NtpTestFragment;
import com.talvivan.ovconfig.device.ScreenFieldInjector;
import com.talvivan.ovconfig.device.ServiceFieldInjector;
import com.talvivan.ovconfig.device.SettingsFieldInjector;
import com.talvivan.ovconfig.device.SsoLoginFragment;
import com.talvivan.ovconfig.device.StepIndicator;
import com.talvivan.ovconfig.device.TestCompleteFragment;
import com.talvivan.ovconfig.device.WizardFieldInjector;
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
import com.talvivan.ovconfig.viewmodel.ServiceFactory;
import com.talvivan.ovconfig.viewmodel.SettingsStoreFactory;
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
public final class DaggerAppComponent implements SessionFactory {
    /**
     * Every provider field is assigned once in initialize() and never reassigned afterwards.
     */
    private Provider<StatusListener> configProvider;
    private Provider<BluetoothAdapter> bluetoothAdapterProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<DeviceSetupViewModel> deviceSetupViewModelProvider;
    private Provider<AccountViewModel> accountViewModelProvider;
    private Provider<ConfigViewModel> configViewModelProvider;
    private Provider<Map<Class<? extends ViewModel>,
            Provider<ViewModel>>> viewModelProviders;
    private Provider<ViewModelFactory> viewModelFactory;
    private Provider<Moshi> moshiProvider;
    private Provider<Context> contextProvider;
    private Provider<BleManager> clientProvider;

    /**
     * Despite the name, this holds the HostSelectionInterceptor. It feeds both the OkHttpClient provider and
     * the AccountViewModel provider.
     */
    private Provider<HostSelectionInterceptor> httpClientProvider;

    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<OneVueAPI> oneVueApiProvider;

    private Provider<Application> applicationProvider;
    private Provider<DeviceAPI> deviceApiProvider;
    private Provider<AccountAPI> accountApiProvider;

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
        this.applicationProvider = DoubleCheck.provider(ApplicationProvider.create(appModuleField));
        this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesProvider.create(appModuleField, applicationProvider));
        this.bluetoothAdapterProvider = DoubleCheck.provider(BluetoothAdapterProvider.create(appModuleField, applicationProvider));
        this.contextProvider = DoubleCheck.provider(ContextProvider.create(appModuleField));
        this.moshiProvider = DoubleCheck.provider(MoshiProvider.create(appModuleField));
        // Must follow the adapter, context and moshi providers, which it receives.
        this.clientProvider = DoubleCheck.provider(ClientProvider.create(appModuleField, bluetoothAdapterProvider, contextProvider, moshiProvider));
        this.configProvider = DoubleCheck.provider(ConfigProvider.create(appModuleField));
        // HostSelectionInterceptorFactory yields the interceptor that the OkHttpClient provider on the next line is
        // built from.
        this.httpClientProvider = DoubleCheck.provider(HostSelectionInterceptorFactory.create(httpModuleField));
        this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(httpModuleField, httpClientProvider));
        // Combines moshi, the OkHttpClient provider and context. The three API providers below all share
        // this one Retrofit provider.
        this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.create(httpModuleField, moshiProvider, okHttpClientProvider, contextProvider));
        this.oneVueApiProvider = DoubleCheck.provider(OneVueApiFactory.create(httpModuleField, retrofitProvider));
        this.deviceApiProvider = DoubleCheck.provider(DeviceApiFactory.create(httpModuleField, retrofitProvider));
        this.accountApiProvider = DoubleCheck.provider(AccountApiFactory.create(httpModuleField, retrofitProvider));
        // Unlike the providers above, the three view model providers are not wrapped with
        // DoubleCheck.provider. ServiceFactory builds the DeviceSetupViewModel provider.
        this.deviceSetupViewModelProvider = ServiceFactory.create(applicationProvider, sharedPreferencesProvider, clientProvider, configProvider, oneVueApiProvider, deviceApiProvider, accountApiProvider, moshiProvider);
        this.accountViewModelProvider = com.talvivan.ovconfig.viewmodel.RepositoryFactory.create(applicationProvider, sharedPreferencesProvider, accountApiProvider, oneVueApiProvider, httpClientProvider, configProvider, moshiProvider);
        this.configViewModelProvider = SettingsStoreFactory.create(applicationProvider);
        // Maps each view model class to its provider. The argument 3 equals the number of entries
        // added.
        this.viewModelProviders = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(3)
                .put(DeviceSetupViewModel.class, (Provider) deviceSetupViewModelProvider)
                .put(AccountViewModel.class, (Provider) accountViewModelProvider)
                .put(ConfigViewModel.class, (Provider) configViewModelProvider)
                .build();
        // The factory receives the whole class-to-provider map, so a view model missing from it
        // cannot be reached through the factory.
        this.viewModelFactory = DoubleCheck.provider(ViewModelFactoryProvider.create(viewModelProviders));
    }

    /**
     * Each call builds a new activity subcomponent that shares this component's providers.
     */
    @Override
    public AppInjector createSession(ActivityBoundFactory viewModule) {
        Preconditions.checkNotNull(viewModule);
        return new ActivitySubcomponentImpl(viewModule);
    }

    /**
     * Activity-level injector. It reads the outer component's providers and adds only the
     * StepIndicator provider bound to the view module.
     */
    private final class ActivitySubcomponentImpl implements AppInjector {
        private Provider<StepIndicator> serviceProvider;

        private ActivitySubcomponentImpl(ActivityBoundFactory viewModuleParam) {
            initializeParam(viewModuleParam);
        }

        private void initializeParam(ActivityBoundFactory viewModuleParam) {
            // Relies on the outer contextProvider, which the parent's constructor has already set.
            this.serviceProvider = DoubleCheck.provider(ProvidedContextFactory.create(viewModuleParam, contextProvider));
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
        public void injectDeviceListScreen(SaveConfigStatusFragment fragment) {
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
        public void injectWriteScreen(NtpTestFragment fragment) {
            injectTask(fragment);
        }

        @Override
        public void injectCheckinService(PasswordFragment fragment) {
            injectListener(fragment);
        }

        @Override
        public void injectSessionHolder(CheckInTestFragment fragment) {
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

        private SaveConfigStatusFragment injectPresenter(SaveConfigStatusFragment instance) {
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

        private NtpTestFragment injectTask(NtpTestFragment instance) {
            FragmentFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private PasswordFragment injectListener(PasswordFragment instance) {
            ProfileFieldInjector.injectField(instance, viewModelFactory.get());
            return instance;
        }

        private CheckInTestFragment injectAdapter(CheckInTestFragment instance) {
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
     * Private, so instances come only from Builder.build(), which supplies both modules.
     */
    private DaggerAppComponent(final AppModule appModuleField,
                               final ApiModule httpModuleField) {

        initialize(appModuleField, httpModuleField);
    }
}
