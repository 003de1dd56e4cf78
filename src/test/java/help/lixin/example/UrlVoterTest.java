package help.lixin.example;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.TestPropertySource;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * oauth.access.decision.enabled=true: UrlVoter checks each URL against the user's permission list.
 */
@TestPropertySource(properties = "oauth.access.decision.enabled=true")
class UrlVoterTest extends FakeAuthServerTestBase {

    @Test
    void userReachesOnlyListedUrls() throws Exception {
        mockMvc.perform(get("/admin").header("Authorization", token(KEYS, "admin", 60, ""))).andExpect(status().isOk());
        mockMvc.perform(get("/hello").header("Authorization", token(KEYS, "user", 60, ""))).andExpect(status().isOk());
        // The token is valid but the path is not in the user's list, so the answer is 403 rather
        // than 401.
        mockMvc.perform(get("/admin").header("Authorization", token(KEYS, "user", 60, "")))
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.code").value(403));
    }

    @Test
    void whitelistPassesAndAnonymousIsUnauthorized() throws Exception {
        // The whitelisted path still passes without a token once URL checking is on.
        mockMvc.perform(get("/public/ping")).andExpect(status().isOk());
        // UrlVoter abstains for anonymous callers, and the request still ends in 401 rather than
        // 403.
        mockMvc.perform(get("/hello")).andExpect(status().isUnauthorized()).andExpect(jsonPath("$.code").value(401));
    }
}
