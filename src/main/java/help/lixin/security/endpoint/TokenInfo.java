/*
 * Holds the token fields returned when an authorization code is exchanged. ResourceServerTest
 * reads accessToken under data in the JSON reply, so the property names become the JSON keys.
 */
package help.lixin.security.endpoint;

/**
 * 用code换取的token信息
 */
public class TokenInfo {
    private String accessToken;
    private String tokenType;
    private String refreshToken;
    /**
     * Lifetime in seconds, as reported by the authorization server; stays null when the response
     * has no such field.
     */
    private Integer expiresIn;
    /**
     * ID of the issued JWT.
     */
    private String jti;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getJti() {
        return jti;
    }

    public void setJti(String jti) {
        this.jti = jti;
    }
}
