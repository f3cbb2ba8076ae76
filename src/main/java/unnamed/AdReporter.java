/*
 * Sends an eCPM JSON body to the backend through ApiClient, which posts on its own thread.
 */
package unnamed;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 广告源数据上报
 */
public class AdReporter {

    /**
     * 把签名后的 eCPM 数据发到后端的上报路径，场景 id 作为查询参数
     */
    public void report(String json, String sceneId) {
        // The scene id is URL-encoded, so "new user" becomes sceneId=new+user.
        ApiClient.instance().post("/ecpm/report?sceneId=" + URLEncoder.encode(sceneId, StandardCharsets.UTF_8), json);
    }
}
