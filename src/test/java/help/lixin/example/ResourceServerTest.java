/*
 * Checks the default decision mode end to end. A valid signed token reaches /hello, and the
 * customizer bean can rename the user from a claim. Missing, forged and expired tokens each get a
 * JSON 401. The whitelisted path needs no token, and /authorized trades a code at the fake server.
 * The nested test configuration adds its customizer bean to this test's context.
 */
package help.lixin.example;

import help.lixin.security.token.customizer.IAuthenticationCustomizer;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The default decision manager: any valid token passes, whitelisted URLs need none.
 */
class ResourceServerTest extends FakeAuthServerTestBase {

    /** Replaces the user with the token's "nick" claim when there is one. */
    @TestConfiguration
    static class NickCustomizer {
        @Bean
        IAuthenticationCustomizer nickCustomizer() {
            // The replacement token keeps the original authorities; with no nick claim, the
            // authentication is returned unchanged.
            return (authentication, claims) -> claims.containsKey("nick")
                    ? new UsernamePasswordAuthenticationToken(claims.get("nick"), "N/A", authentication.getAuthorities())
                    : authentication;
        }
    }

    @Test
    void validTokenPassesAndCustomizerAdjustsIt() throws Exception {
        mockMvc.perform(get("/hello").header("Authorization", token(KEYS, "admin", 60, "")))
                .andExpect(status().isOk()).andExpect(content().string("hello admin"));
        mockMvc.perform(get("/hello").header("Authorization", token(KEYS, "admin", 60, ",\"nick\":\"boss\"")))
                .andExpect(status().isOk()).andExpect(content().string("hello boss"));
    }

    @Test
    void missingForgedOrExpiredTokenGets401() throws Exception {
        // Signed with a fresh key pair, so the signature fails against the published key even
        // though the claims are well formed.
        String forged = token(newKeyPair(), "admin", 60, "");
        // -60 sets exp one minute in the past.
        String expired = token(KEYS, "admin", -60, "");
        for (String header : new String[]{null, forged, expired}) {
            // null stands for a request with no Authorization header at all.
            mockMvc.perform(header == null ? get("/hello") : get("/hello").header("Authorization", header))
                    .andExpect(status().isUnauthorized()).andExpect(jsonPath("$.code").value(401));
        }
    }

    @Test
    void whitelistedUrlPassesWithoutToken() throws Exception {
        mockMvc.perform(get("/public/ping")).andExpect(status().isOk()).andExpect(content().string("hello anonymous"));
    }

    @Test
    void authorizedTradesCodeForToken() throws Exception {
        mockMvc.perform(get("/authorized").param("code", "c1"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.accessToken").value("at1"));
        // The fake server recorded the form body, which shows the app sent the code with the
        // client credentials and the authorization_code grant type.
        assertThat(lastTokenRequest).contains("grant_type=authorization_code", "client_id=client", "client_secret=secret", "code=c1");

        // Without a code parameter, a 500 carrying a fixed message is expected.
        mockMvc.perform(get("/authorized"))
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.msg").value("请求的URL非法"));
        // The fake server answers "bad" with a 400, which the app reports as a 500 whose message
        // starts with "request error:[".
        mockMvc.perform(get("/authorized").param("code", "bad"))
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.msg", startsWith("request error:[")));
    }
}
