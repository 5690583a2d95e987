package in.dortarix.ec.sdk.netutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetUtils {

    /**
     * Joins the parameters as key=value pairs separated by "&", each part URL-encoded in UTF-8.
     */
    public static String generateQueryString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0)
                query.append('&');
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            if (param.getValue() != null)
                query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
