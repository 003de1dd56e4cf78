package help.lixin.security.service;

import java.util.List;

/**
 * 白名单(无需token即可访问的URL)
 */
public interface IWhiteListService {
    /**
     * @return Ant风格的URL列表
     */
    List<String> whiteList();
}
