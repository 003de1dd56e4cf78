/*
 * Binds oauth.public-key.url, the address RemotePublicKeyService fetches the public key from; the
 * value stays null until it is configured.
 */
package help.lixin.security.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 授权服务器公钥相关配置
 */
@ConfigurationProperties(prefix = "oauth.public-key")
public class PublicKeyProperties {
    // 授权服务器获取公钥的地址(如: http://localhost:9000/oauth/token_key)
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
