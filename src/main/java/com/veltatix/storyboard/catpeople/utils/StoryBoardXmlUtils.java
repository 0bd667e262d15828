/*
 * Builds a storyboard description string by loading an XML template from the app's assets, parsing
 * it into a DOM, adding timed "key" elements under the "animation" elements that name a transform
 * channel, overwriting the first track's clipDuration and serializing the DOM back to text.
 * setParam runs the whole flow: getDomElement parses the template, addChildNode inserts each key,
 * and readDoc turns the finished document into the returned string. saveToSDCard stands apart from
 * that flow and writes a given string to an .xml file in a "test" directory on external storage.
 */
package com.veltatix.storyboard.catpeople.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.veltatix.storyboard.catpeople.data.RegionData;
import com.veltatix.storyboard.catpeople.data.Transform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StoryBoardXmlUtils {
    private static final String TAG = "StoryBoardXmlUtils";
    /**
     * Ids compared with the value of the first attribute of each animation element to decide which
     * channel that element animates.
     */
    private static final String VALUE_TRANSX = "transX";
    private static final String VALUE_TRANSY = "transY";
    private static final String VALUE_SCALEX = "scaleX";
    private static final String VALUE_SCALEY = "scaleY";
    private static final String VALUE_ROTATIONZ = "rotationZ";
    private static final String VALUE_ANCHORX = "anchorX";
    private static final String VALUE_ANCHORY = "anchorY";
    private static final String VALUE_REGION = "region";
    /**
     * 为 xml 文件填入数据
     *
     * @param storyTemplatePath xml 模板文件名
     * @param transformList     从json获得的数据
     * @param regionDatas       console 上面的一些数据
     * @param duration          xml模板的 clipDuration 值
     */
    static String setParam(Context context, String storyTemplatePath, List<Transform> transformList, List<RegionData> regionDatas, long duration) {
        // An empty or null transform list returns null before the template is opened, so no asset
        // is read and no document is built.
        if (transformList == null || transformList.isEmpty()) {
            return null;
        }
        String desc = null;
        Document mfDom;
        InputStream inputStream = null;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            // The template path is relative to the assets folder; a missing file throws
            // IOException, which the catch below turns into a null result.
            inputStream = assetManager.open(storyTemplatePath);
            mfDom = getDomElement(inputStream);
            // Each channel node stays null when the template has no matching animation, and
            // addChildNode then skips that channel without error.
            Node transXNode = null;
            Node transYNode = null;
            Node scaleXNode = null;
            Node scaleYNode = null;
            Node rotateZNode = null;
            Node anchorXNode = null;
            Node anchorYNode = null;
            Node regionNode = null;
            if (mfDom != null) {
                NodeList animationList = mfDom.getElementsByTagName("animation");
                for (int i = 0; i < animationList.getLength(); i++) {
                    Node animaionNode = animationList.item(i);
                    if (animaionNode != null) {
                        NamedNodeMap namedNodeMap = animaionNode.getAttributes();
                        if (namedNodeMap != null && namedNodeMap.getLength() > 0) {
                            // The channel is picked from the attribute at index 0, not from a
                            // named attribute; if two animations carry the same id, the later one
                            // in document order wins because each match overwrites the variable.
                            String id = namedNodeMap.item(0).getNodeValue();
                            if (VALUE_REGION.equals(id)) {
                                regionNode = animaionNode;
                            }
                            if (VALUE_SCALEX.equals(id)) {
                                scaleXNode = animaionNode;
                            }
                            if (VALUE_SCALEY.equals(id)) {
                                scaleYNode = animaionNode;
                            }
                            if (VALUE_ROTATIONZ.equals(id)) {
                                rotateZNode = animaionNode;
                            }
                            if (VALUE_TRANSX.equals(id)) {
                                transXNode = animaionNode;
                            }
                            if (VALUE_TRANSY.equals(id)) {
                                transYNode = animaionNode;
                            }
                            if (VALUE_ANCHORX.equals(id)) {
                                anchorXNode = animaionNode;
                            }
                            if (VALUE_ANCHORY.equals(id)) {
                                anchorYNode = animaionNode;
                            }
                        }
                    }

                }
            }
            // Every transform adds one key to each of the seven channels at the same time, so all
            // channels end with equal key counts; for example, three transforms give three keys
            // per channel.
            for (int i = 0; i < transformList.size(); i++) {
                Transform transform = transformList.get(i);
                String time = transform.getTime();
                addChildNode(mfDom, scaleXNode, time, String.valueOf(transform.getScaleX()));
                addChildNode(mfDom, scaleYNode, time, String.valueOf(transform.getScaleY()));
                addChildNode(mfDom, rotateZNode, time, String.valueOf(transform.getRotationZ()));
                addChildNode(mfDom, transXNode, time, String.valueOf(transform.getTransX()));
                addChildNode(mfDom, transYNode, time, String.valueOf(transform.getTransY()));
                addChildNode(mfDom, anchorXNode, time, String.valueOf(transform.getAnchorX()));
                addChildNode(mfDom, anchorYNode, time, String.valueOf(transform.getAnchorY()));
            }
            // Region keys come from their own list with their own times; a RegionData with an
            // empty region string still produces a key, with an empty value attribute.
            for (int i = 0; i < regionDatas.size(); i++) {
                RegionData regionData = regionDatas.get(i);
                String time = regionData.getTime();
                addChildNode(mfDom, regionNode, time, regionData.getRegionData());
            }
            // Only the first track element is changed; without a track or a clipDuration
            // attribute, the template's own value is kept. The duration is written in decimal,
            // e.g. 4520.
            NodeList nodeList = mfDom.getElementsByTagName("track");
            if (nodeList != null) {
                Node node = nodeList.item(0);
                if (node != null) {
                    NamedNodeMap namedNodeMap = node.getAttributes();
                    if (namedNodeMap != null) {
                        Node clipDuration = namedNodeMap.getNamedItem("clipDuration");
                        if (clipDuration != null) {
                            clipDuration.setNodeValue(String.valueOf(duration));
                        }
                    }
                }
            }
            // readDoc returns null when serialization fails, so desc can be null even when no
            // exception reaches this method.
            desc = readDoc(mfDom);
        } catch (Exception e) {
            // Every exception thrown in the flow is logged and turned into a null result; the
            // finally block still runs on this path.
            Log.e(TAG, "setParam error :" + e.fillInStackTrace());
            return null;
        } finally {
            // The asset stream goes to IOUtils.close on every path, including the early return
            // from the catch block.
            IOUtils.close(inputStream);
        }
        return desc;
    }

    /**
     * Keys are appended in call order and never sorted, so the time order of the input lists is
     * the order in the output. A null time is written as "null".
     */
    private static void addChildNode(Document mfDom, Node node, String time, String value) {
        if (mfDom != null && node != null) {
            Element element = mfDom.createElement("key");
            element.setAttribute("time", String.valueOf(time));
            element.setAttribute("value", value);
            node.appendChild(element);
        }
    }

    /**
     * Serializes the document with the default identity Transformer, so no indentation or encoding
     * options are set; any exception is swallowed and null is returned.
     */
    private static String readDoc(Document doc) {
        try {
            DOMSource domSource = new DOMSource(doc);
            StringWriter sw = new StringWriter();
            StreamResult sr = new StreamResult(sw);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transform = tf.newTransformer();
            transform.transform(domSource, sr);
            return sw.getBuffer().toString();
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Parses with a default DocumentBuilderFactory; on each checked failure doc is still unset, so
     * the method logs and returns null instead of throwing.
     */
    private static Document getDomElement(InputStream inputStream) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            doc = docBuilder.parse(inputStream);
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "getDomElement error: " + e.getMessage());
            return doc;
        } catch (SAXException e) {
            Log.e(TAG, "getDomElement error: " + e.getMessage());
            return doc;
        } catch (IOException e) {
            Log.e(TAG, "getDomElement error: " + e.getMessage());
            return doc;
        }
        return doc;
    }

    /**
     * Writes nothing when external storage is not mounted or the directory cannot be created;
     * mkdir creates only the last path level.
     */
    public static void saveToSDCard(String name, String description) {
        String storage = Environment.getExternalStorageState();
        if (!storage.equals(Environment.MEDIA_MOUNTED))
            return;
        File dir = new File(Environment.getExternalStorageDirectory() + "/test/");
        if (!dir.exists())
            if (!dir.mkdir())
                return;
        OutputStream outputStream = null;
        try {
            // The file name is the given name plus ".xml"; an existing file with that name is
            // deleted first.
            File file = new File(dir, name + ".xml");
            if (file.exists())
                file.delete();
            outputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset; a null description throws, and the catch
            // logs it.
            outputStream.write(description.getBytes());
        } catch (Exception e) {
            Log.e(TAG, "saveToSDCard error: " + e.getMessage());
        } finally {
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
