/*
 * Verifies a purchase: verifyPurchase rejects empty input, generatePublicKey turns the Base64 key
 * text into an RSA PublicKey, and verify uses that key to check the Base64 signature against the
 * bytes of the signed data. A bad key is an error and throws. A malformed or mismatched signature
 * only gives false.
 */
package chemical.applications.regression.analysis

import android.util.Base64
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase was signed by the app's Play key. The key is a Base64 X.509 RSA public
 * key and the signature a Base64 SHA1withRSA signature over the purchase's JSON.
 */
object Security {

    /**
     * An empty argument gives false. A key that does not decode throws IOException.
     */
    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (base64PublicKey.isEmpty() || signedData.isEmpty() || signature.isEmpty()) {
            return false
        }
        // The key is built first, so a bad key throws even when the signature would also fail.
        return verify(generatePublicKey(base64PublicKey), signedData, signature)
    }

    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        return try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: IllegalArgumentException) {
            // Both catch arms raise one checked IOException that carries the cause's text.
            // Base64.decode throws IllegalArgumentException on bad padding.
            throw IOException("Invalid key: $e")
        } catch (e: GeneralSecurityException) {
            throw IOException("Invalid key: $e")
        }
    }

    // A signature that is not Base64, or does not match, is not valid
    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        return try {
            val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            // Kotlin's toByteArray encodes as UTF-8, so this text must match the signed JSON byte
            // for byte.
            verifier.update(signedData.toByteArray())
            verifier.verify(signatureBytes)
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: GeneralSecurityException) {
            false
        }
    }
}
