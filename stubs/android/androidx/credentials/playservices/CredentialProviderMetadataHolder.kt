// Stand-in for the Play-services provider's manifest holder: a service that only carries the
// androidx.credentials.CREDENTIAL_PROVIDER_KEY meta-data naming CredentialProviderPlayServicesImpl.
package androidx.credentials.playservices

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
