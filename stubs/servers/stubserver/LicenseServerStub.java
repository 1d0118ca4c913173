/*
 * Stand-in for the second store's licence server. A licence server always refuses here: it holds an
 * RSA key pair (the game hands its public key to checkLicense), decrypts each request's content
 * with its private key and answers, encrypted with that key, 103 (not purchased), or 2002 when the
 * content does not decrypt. Nothing makes it pass.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.util.Base64;

import javax.crypto.Cipher;

public class LicenseServerStub extends StubServer {
    public static final String PATH = "/kuaibao/android/devsdk.php";
    private final KeyPair keys;

    public LicenseServerStub() throws IOException, GeneralSecurityException {
        super(PATH);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** The base64 X.509 public key that the game hands to checkLicense. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The check address, for the setting hykb.check.url. */
    public String url() {
        return address() + PATH;
    }

    @Override
    protected String answer(String path, HttpExchange exchange) throws IOException {
        String code;
        try {
            JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
            byte[] content = Base64.getDecoder().decode(request.get("content").getAsString());
            rsa(Cipher.DECRYPT_MODE, content, blockBytes());
            code = "103";
        } catch (RuntimeException | GeneralSecurityException e) {
            code = "2002";
        }
        try {
            byte[] reply = rsa(Cipher.ENCRYPT_MODE, code.getBytes(StandardCharsets.UTF_8), blockBytes() - 11);
            return Base64.getEncoder().encodeToString(reply);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private int blockBytes() {
        return (((RSAKey) keys.getPrivate()).getModulus().bitLength() + 7) / 8;
    }

    private byte[] rsa(int mode, byte[] input, int block) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.writeBytes(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }
}
