/*
 * Stand-in for Facebook's Graph API server, on 127.0.0.1. It serves the signed-in user's Graph data
 * from a data folder (me/friends from <folder>/me/friends.json, me/home from <folder>/me/home.json)
 * and a one-colour PNG for <id>/picture. The start and the tests point Java's http proxy setting
 * at it, so requests for http://graph.facebook.com reach it unchanged.
 */
package graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphServer {
    /**
     * Starts a server for the data folder on a free port and sets the http proxy setting to it.
     */
    public static HttpServer start(final File aData) throws IOException {
        HttpServer lServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

        lServer.createContext("/", (HttpExchange aExchange) -> {
            String lPath = aExchange.getRequestURI().getPath();
            String lQuery = aExchange.getRequestURI().getQuery();
            File lFile = new File(aData, lPath + ".json");
            byte[] lBody;
            int lCode = 400;

            if (lPath.endsWith("/picture")) {
                lBody = picture(lPath.split("/")[1]);
                lCode = 200;
            } else if (lQuery == null || !lQuery.contains("access_token=")) {
                lBody = error("OAuthException", "An active access token must be used to query information about the current user.");
            } else if (!lFile.isFile()) {
                lBody = error("GraphMethodException", "Unsupported get request: " + lPath);
            } else {
                lBody = Files.readAllBytes(lFile.toPath());
                lCode = 200;
            }
            aExchange.sendResponseHeaders(lCode, lBody.length);
            aExchange.getResponseBody().write(lBody);
            aExchange.close();
        });
        lServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(lServer.getAddress().getPort()));
        return lServer;
    }

    private static byte[] error(String aType, String aMessage) {
        try {
            JSONObject lError = new JSONObject().put("type", aType).put("message", aMessage);
            return new JSONObject().put("error", lError).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A 50 x 50 picture in one colour that follows from the id, so people differ.
     */
    private static byte[] picture(String aId) throws IOException {
        BufferedImage lImage = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        int lColour = aId.hashCode() * 0x9E3779B1 >>> 8;

        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 50; x++) {
                lImage.setRGB(x, y, lColour);
            }
        }
        ByteArrayOutputStream lPng = new ByteArrayOutputStream();
        ImageIO.write(lImage, "png", lPng);
        return lPng.toByteArray();
    }
}
