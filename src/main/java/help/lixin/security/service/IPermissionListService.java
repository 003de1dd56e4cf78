package help.lixin.security.service;

import java.util.List;

import org.springframework.security.core.Authentication;

/**
 * 请求者有权限访问的URL(由使用者实现)
 */
public interface IPermissionListService {
    /**
     * @return Ant风格的URL列表
     */
    List<String> permissionList(Authentication authentication);
}
