// Stand-in for Google Play services' sign-in (a sign-in service, not rebuilt): a Robolectric shadow
// of play-services-auth's GoogleSignInClient, registered in src/test/resources/robolectric.properties.
// silentSignIn answers with the account signed in on the device; signOut stays the real client's.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {

    /** The account signed in on the device; null when it has none. */
    public static GoogleSignInAccount account = GoogleSignInAccount.createDefault();

    @Implementation
    protected Task<GoogleSignInAccount> silentSignIn() {
        if (account == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        return Tasks.forResult(account);
    }
}
