/*
 * A Dagger members-injection interface: each inject method fills the @Inject fields of the
 * fragment it is given, such as viewModelFactory, and injectMainConfigActivity does the same for
 * the activity. Fragments call it first thing in onCreateView through
 * MainConfigActivity.configActivityComponent, before they read any injected field.
 */
package com.talvivan.ovconfig.device;

import com.talvivan.ovconfig.MainConfigActivity;
import com.talvivan.ovconfigbluetooth.devicelist.DeviceListFragment;

/**
 * Only the activity method returns a value; each fragment method takes exactly one fragment type.
 */
public interface ActivityComponent {
  void inject(DeviceConfigFragment fragment);

  void inject(CheckInTestFragment fragment);

  void inject(PasswordFragment fragment);

  void inject(AccountListFragment fragment);

  /**
   * Returns a MainConfigActivity; the fragment methods return nothing.
   */
  MainConfigActivity injectMainConfigActivity(MainConfigActivity activity);

  void inject(SaveConfigStatusFragment fragment);

  void inject(ConfigureNetworkFragment fragment);

  void inject(NtpTestFragment fragment);

  void inject(SsoLoginFragment fragment);

  void inject(ConfigCompleteFragment fragment);

  void inject(LoginFragment fragment);

  /**
   * The one fragment here from another package; it is injected through this same interface.
   */
  void inject(DeviceListFragment fragment);

  void inject(TestCompleteFragment fragment);
}
