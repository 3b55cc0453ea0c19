package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.MainConfigActivity;
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment;

/**
 * Only the activity method returns a value; each fragment method takes exactly one fragment type.
 */
public interface AppInjector {
  void injectTaskRunner(DeviceConfigFragment fragment);

  void injectSessionHolder(CheckInTestFragment fragment);

  void injectCheckinService(PasswordFragment fragment);

  void injectAccountStore(AccountListFragment fragment);

  /**
   * Returns a MainConfigActivity; the fragment methods return nothing.
   */
  MainConfigActivity injectMainConfigActivity(MainConfigActivity activity);

  void injectDeviceListScreen(SaveConfigStatusFragment fragment);

  void injectDeviceDetailScreen(ConfigureNetworkFragment fragment);

  void injectWriteScreen(NtpTestFragment fragment);

  void injectNtpScreen(SsoLoginFragment fragment);

  void injectAddDeviceScreen(ConfigCompleteFragment fragment);

  void injectFirmwareScreen(LoginFragment fragment);

  void injectBluetoothView(DeviceListFragment fragment);

  void injectSettingsScreen(TestCompleteFragment fragment);
}
