/*
 * Supplies the RSA helpers that the purchase tests share: a fresh 1024-bit key pair, and a Base64
 * SHA1withRSA signature of a string's bytes. It also checks that Security.verifyPurchase accepts a
 * signature only for its own key and unchanged data, rejects empty inputs, and throws IOException
 * on a key that is not Base64.
 */
package chemical.applications.regression.analysis

import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

fun newKeys(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()

fun sign(keys: KeyPair, data: String): String = Signature.getInstance("SHA1withRSA").run {
    initSign(keys.private); update(data.toByteArray()); Base64.getEncoder().encodeToString(sign())
}

@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    @Test
    fun onlyTheKeysOwnSignatureOfTheSameDataVerifies() {
        val keys = newKeys()
        val key = Base64.getEncoder().encodeToString(keys.public.encoded)
        val data = """{"productId":"ra_premium","purchaseToken":"t"}"""
        val signature = sign(keys, data)

        assertTrue(Security.verifyPurchase(key, data, signature))
        // Only the token value ends in t followed by a quote, so the data changes from "t" to "u"
        // while the signature stays the same.
        assertFalse(Security.verifyPurchase(key, data.replace("t\"", "u\""), signature))
        assertFalse(Security.verifyPurchase(key, data, sign(newKeys(), data)))
        assertFalse(Security.verifyPurchase("", data, signature))
        assertFalse(Security.verifyPurchase(key, "", signature))
        assertFalse(Security.verifyPurchase(key, data, ""))
        assertThrows(IOException::class.java) { Security.verifyPurchase("not a key", data, signature) }
    }
}
