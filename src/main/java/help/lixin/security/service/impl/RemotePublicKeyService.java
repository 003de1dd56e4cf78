/*
 * Fetches the key JSON from the configured URL and strips it down to the bare Base64 body that the
 * IPublicKeyService contract asks for.
 */
package help.lixin.security.service.impl;

import help.lixin.security.properties.PublicKeyProperties;
import help.lixin.security.service.IPublicKeyService;

import java.util.Map;

import org.springframework.web.client.RestTemplate;

/**
 * 从授权服务器(/oauth/token_key)获取JWT公钥
 */
public class RemotePublicKeyService implements IPublicKeyService {
    private PublicKeyProperties publicKeyProperties;

    public RemotePublicKeyService(PublicKeyProperties publicKeyProperties) {
        this.publicKeyProperties = publicKeyProperties;
    }

    @Override
    public String getPublicKey() {
        // 返回内容: {"alg":"SHA256withRSA","value":"-----BEGIN PUBLIC KEY-----\n...\n-----END PUBLIC KEY-----"}
        Map<?, ?> result = new RestTemplate().getForObject(publicKeyProperties.getUrl(), Map.class);
        // Removing the PEM header, the footer and all whitespace leaves a single Base64 run, so
        // "-----BEGIN PUBLIC KEY-----\nMIIB\nIjAN\n-----END PUBLIC KEY-----" becomes "MIIBIjAN".
        // Each call creates a new RestTemplate and makes a fresh request, so nothing is cached.
        return ((String) result.get("value"))
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s", "");
    }
}
