package help.lixin.security.service;

/**
 * 获取JWT公钥
 */
public interface IPublicKeyService {
    /**
     * @return PEM公钥的Base64内容(不含BEGIN/END行)
     */
    String getPublicKey();
}
