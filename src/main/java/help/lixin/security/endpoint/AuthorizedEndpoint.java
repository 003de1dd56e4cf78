/*
 * Exchanges an OAuth2 authorization code for a token. The GET /authorized handler reads the code
 * parameter and builds a form-encoded authorization_code grant from it and the configured client
 * id and secret. getToken posts that grant to the configured endpoint URL through a RestTemplate,
 * which is either injected or built lazily by getRestTemplate. The JSON reply is copied field by
 * field into a TokenInfo and wrapped in a map with code, msg and data, and any failure becomes a
 * 500 carrying the exception message. The controller is registered only when
 * oauth.authorizedEndpointUrl is configured.
 */
package help.lixin.security.endpoint;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * 授权码模式: 用code换取token
 */
@Deprecated
@RestController
@ConditionalOnProperty(prefix = "oauth", name = "authorizedEndpointUrl")
public class AuthorizedEndpoint {

    private Logger logger = LoggerFactory.getLogger(AuthorizedEndpoint.class);

    /**
     * With required=false the field stays null when no RestTemplate bean exists; volatile lets the
     * double-checked lazy build in getRestTemplate publish the finished template to other threads.
     */
    @Autowired(required = false)
    private volatile RestTemplate restTemplate;

    @Value("${oauth.authorizedEndpointUrl}")
    private String authorizedEndpointUrl;

    @Value("${oauth.clientId}")
    private String clientId;

    @Value("${oauth.clientSecret}")
    private String clientSecret;

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public RestTemplate getRestTemplate() {
        if (null == restTemplate) {
            // The second null check under the lock stops two racing threads from each building a
            // template.
            synchronized (this) {
                if (null == restTemplate) {
                    SimpleClientHttpRequestFactory httpRequestFactory =
                            new SimpleClientHttpRequestFactory();
                    // Both timeouts are in milliseconds, so 30000 means 30 seconds.
                    httpRequestFactory.setConnectTimeout(30000);
                    httpRequestFactory.setReadTimeout(30000);
                    RestTemplate template = new RestTemplate(httpRequestFactory);
                    template.setErrorHandler(new DefaultResponseErrorHandler() {
                        @Override
                        public void handleError(ClientHttpResponse response) throws IOException {
                            // A 400 is not thrown here, so exchange returns it and getToken turns
                            // its body into a RuntimeException message; every other error status
                            // goes to the default handler, which throws.
                            if (response.getRawStatusCode() != HttpStatus.BAD_REQUEST.value()) {
                                super.handleError(response);
                            }
                        }
                    });
                    // Assigned only after the error handler is set, so no thread can see a partly
                    // configured template.
                    restTemplate = template;
                }
            }
        }
        return restTemplate;
    }

    @GetMapping(value = "/authorized")
    public ResponseEntity authorized(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> res = new HashMap<>();

        if (logger.isDebugEnabled()) {
            logger.debug("接收请求:[{}]", request.getRequestURI());
        }

        String code = request.getParameter("code");

        // A missing code answers 500 without calling the endpoint; an empty code string still
        // passes this check.
        if (null == code) {
            res.put("code", 500);
            res.put("msg", "请求的URL非法");
            return new ResponseEntity(res, HttpStatus.INTERNAL_SERVER_ERROR);
        }

        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
            body.add("grant_type", "authorization_code");
            body.add("client_id", clientId);
            body.add("client_secret", clientSecret);
            body.add("code", code);
            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(body, headers);
            String token = getToken(authorizedEndpointUrl, requestEntity);
            TokenInfo tokenInfo = new TokenInfo();
            ObjectMapper mapper = new ObjectMapper();
            HashMap<String, Object> hashMap = mapper.readValue(token, HashMap.class);
            // Keys absent from the reply leave the matching TokenInfo field unset rather than
            // failing.
            if (hashMap.containsKey("access_token")) {
                tokenInfo.setAccessToken((String) hashMap.get("access_token"));
            }

            if (hashMap.containsKey("token_type")) {
                tokenInfo.setTokenType((String) hashMap.get("token_type"));
            }

            if (hashMap.containsKey("refresh_token")) {
                tokenInfo.setRefreshToken((String) hashMap.get("refresh_token"));
            }

            if (hashMap.containsKey("expires_in")) {
                // Jackson reads a JSON integer that fits in an int as Integer; a larger value
                // would arrive as Long, the cast would throw, and the catch would answer 500.
                tokenInfo.setExpiresIn((Integer) hashMap.get("expires_in"));
            }

            if (hashMap.containsKey("jti")) {
                tokenInfo.setJti((String) hashMap.get("jti"));
            }

            res.put("code", 200);
            res.put("msg", "获取token成功");
            res.put("data", tokenInfo);
        } catch (Exception e) {
            res.put("code", 500);
            res.put("msg", e.getMessage());
            return new ResponseEntity(res, HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity(res, HttpStatus.OK);
    }

    /**
     * Returns the raw body only for a 2xx reply; 4xx replies that reach here can only be 400,
     * because the error handler throws for the rest.
     */
    private String getToken(String path, HttpEntity<MultiValueMap<String, String>> requestEntity) throws RuntimeException {
        ResponseEntity<String> responseEntity =
                this.getRestTemplate().exchange(
                        path,
                        HttpMethod.POST,
                        requestEntity,
                        String.class);

        // Process error codes
        if (responseEntity.getStatusCode().is4xxClientError()) {

            String msg = String.format("request error:[%s]", responseEntity.getBody());
            throw new RuntimeException(msg);
        }
        // Process success
        if (responseEntity.getStatusCode().is2xxSuccessful()) {
            return responseEntity.getBody();
        }

        // Statuses that are neither 2xx nor 4xx, such as 3xx, are not errors to the default
        // handler and are rejected here.
        String msg = String.format("request error:[%s]", responseEntity.getBody());
        throw new RuntimeException(msg);
    }

}
