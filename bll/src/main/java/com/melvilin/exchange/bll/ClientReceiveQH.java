/*
 * Fetches received documents from the exchange server over HTTP, one per unid. Each reply is split
 * into an XML body and attachment files in the local temp directory. The body is deserialized and
 * handed to a listener or onDownloaded, and then a commit is posted back. Receiving lists come
 * from a separate endpoint whose reply wraps JSON in a message element; getReceivingDocumentList
 * and getReceivingDocuments both build on getReceivingJSON. Inherited fields such as unids,
 * rawStrs, signedStrs, localTempDir and DTRootUrl must be set before download runs, and download
 * resets documentLst, tempFilePaths and failedLog on each call.
 */
package com.melvilin.exchange.bll;

import com.melvilin.exchange.bll.listener.DownLoadListener;
import com.melvilin.exchange.model.Accessory;
import com.melvilin.exchange.model.Document;
import com.melvilin.exchange.model.DocumentImpl;
import com.melvilin.exchange.model.Reference;
import com.melvilin.exchange.util.StringUtil;
import com.melvilin.exchange.util.http.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import com.melvilin.exchange.util.serialization.XmlDeserializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientReceiveQH extends ClientReceive {
  /**
   * 下载监听器
   */
  private DownLoadListener downLoadListener = null;
  /**
   * 单次读取数据块大小
   */
  private static final int READ_BLOCK_SIZE = 1024 * 40;

  /**
   * Throws only when unids is null or the fetch URL is malformed; each per-document failure goes
   * to error and the loop moves on. localTempDir is joined to file names with no separator, so it
   * must end with one.
   */
  public void download() {
    File tempDir = new File(localTempDir);
    if (!tempDir.exists()) {
      tempDir.mkdirs();
    }

    if (unids == null) {
      throw new RuntimeException("公文unid为空！");
    }

    failedLog = new ArrayList();
    HttpClient client = null;
    URL url = null;
    try {
      url = new URL(DTRootUrl + "intfdispatch?fx=FetchQH");
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }

    documentLst = new ArrayList();
    tempFilePaths = new HashMap();

    for (int i = 0; i < unids.length; i++) {
      String unid = unids[i];

      client = this.getHttpClient(url);

      try {
        this.fillTakonHead(client);
        // rawStrs and signedStrs are indexed in step with unids, so they must be at least as long.
        // They are form-encoded, as base64 signatures hold '+' and '='.
        client.send("post", "unid=" + unid +
            "&rawstr=" + URLEncoder.encode(String.valueOf(rawStrs[i]), "GBK") +
            "&signedstr=" + URLEncoder.encode(String.valueOf(signedStrs[i]), "GBK") +
            (StringUtil.isNullOrEmpty(this.getCertId()) ? "" :
                ("&certid=" + this.getCertId())));

        // multi-size lists each part's byte length in reply order, comma separated; a value that
        // parseInt rejects, such as one with spaces, aborts this unid.
        String multiSize = client.getHeader("multi-size");
        String[] sizes = null;
        int[] sizeInt = null;
        if (multiSize != null) {

          sizes = multiSize.split(",");
          sizeInt = new int[sizes.length];
          for (int j = 0; j < sizes.length; j++) {
            sizeInt[j] = Integer.parseInt(sizes[j]);
          }
          int readed = -1;
          InputStream ipt = client.getResponseStream();
          byte[] temp = new byte[1024 * 4];
          // The whole body is saved first so the parts can be split from a file after the
          // connection is closed.
          FileOutputStream fout = new FileOutputStream(localTempDir + unid +
              "_all.tmp");
          while ( (readed = ipt.read(temp, 0, 1024 * 4)) > 0) {

            fout.write(temp, 0, readed);
          }
          fout.close();
          client.close();

          // 按 multi-size 将整体响应拆分为正文和各附件临时文件
          fout = new FileOutputStream(localTempDir + unid + ".tmp");
          ipt = new FileInputStream(localTempDir + unid + "_all.tmp");

          // Part 0 goes to unid.tmp and part j, for j of 1 or more, to unid_(j-1).tmp. For
          // example, multi-size "500,200,300" puts 500 bytes of XML body in unid.tmp, 200 bytes in
          // unid_0.tmp and 300 bytes in unid_1.tmp.
          for (int j = 0; j < sizeInt.length; j++) {
            temp = new byte[READ_BLOCK_SIZE];
            int leftSize = sizeInt[j];
            readed = 0;
            // Reads never cross into the next part: if every read fills its request, a 100000-byte
            // part is read as 40960, 40960 and then 18080 once the remainder fits in one block. A
            // zero-size part reads nothing and leaves its file empty.
            int readSize = leftSize > READ_BLOCK_SIZE ? READ_BLOCK_SIZE :
                leftSize;
            while ( (readed = ipt.read(temp, 0, readSize)) > 0) {
              fout.write(temp, 0, readed);
              leftSize -= readed;
              if (leftSize == 0) {
                break;
              }
              if (leftSize <= READ_BLOCK_SIZE) {
                readSize = leftSize;
              }
            }
            fout.close();
            if (j < (sizeInt.length - 1)) {
              fout = new FileOutputStream(localTempDir + unid + "_" + j +
                                          ".tmp");
            }
          }
          if (fout != null) {
            fout.close();
          }
          ipt.close();
          XmlDeserializer deserializer = new XmlDeserializer();
          Document document = (Document) deserializer.deserialize(localTempDir + unid + ".tmp", DocumentImpl.class);

          documentLst.add(document);

          List accessorys = document.getAccessories();
          // idx counts only non-null accessories, so the n-th non-null accessory takes unid_n.tmp;
          // accessory order must match part order in the reply.
          int idx = 0;
          Map formalDocs = new HashMap();
          if (!((accessorys == null) || (accessorys.isEmpty()))) {
            for (Iterator iterator = accessorys.iterator();
                 iterator.hasNext(); ) {
              Accessory acc = (Accessory) iterator.next();

              if (acc == null) {
                continue;
              }

              // Accessories whose type unid matches one of these three constants, ignoring case,
              // are collected by type, and a later one with the same type replaces an earlier one.
              if (acc.getAccessoryType() != null) {
                String accType = acc.getAccessoryType().getUnid();
                if (StringUtil.equalsIgnoreCase("FA8E9C0345F03C6FBF85065B2DA11C73",
                                                accType) ||
                    StringUtil.equalsIgnoreCase("715BA40229E13D86B030209FB0A858BD",
                                                accType) ||
                    StringUtil.equalsIgnoreCase("9C508351C77336DFAE1EF3DEF764D1AE",
                                                accType)
                    ) {
                  formalDocs.put(accType, acc);
                }
              }
              String extName = StringUtil.stringRight(acc.getPath(), ".", 0);
              String FN = acc.getUNID() + "." + extName;
              // Rejects names that would resolve outside localTempDir, such as a UNID or extension
              // containing ".." or a separator.
              if (!isDirectChild(localTempDir, FN)) {
                throw new RuntimeException("附件文件名无效：" + FN);
              }
              File f = new File(localTempDir + unid + "_" + idx + ".tmp");
              File dest = new File(localTempDir + FN);
              // delete returns false both when dest is absent and when it cannot be removed; in
              // either case the temp file is copied and then deleted instead of renamed.
              boolean success = dest.delete();
              dest = new File(localTempDir + FN);
              if (success) {
                success = f.renameTo(dest);
              }
              if (!success) {
                copyFile(f, dest);
                f.delete();
              }
              idx = idx + 1;

              tempFilePaths.put(acc.getUNID(), localTempDir + FN);
            }
          }

          File f = new File(localTempDir + unid + ".tmp");
          f.delete();

          f = new File(localTempDir + unid + "_all.tmp");
          f.delete();

          // At most one collected type keeps its type, chosen in the order 715B…, FA8E…, then
          // 9C50…; every other collected accessory gets the reference type set below.
          if (formalDocs.get("715BA40229E13D86B030209FB0A858BD") != null) {
            formalDocs.remove("715BA40229E13D86B030209FB0A858BD");
          }
          else if (formalDocs.get("FA8E9C0345F03C6FBF85065B2DA11C73") != null) {
            formalDocs.remove("FA8E9C0345F03C6FBF85065B2DA11C73");
          }
          else {
            formalDocs.remove("9C508351C77336DFAE1EF3DEF764D1AE");
          }

          Collection values = formalDocs.values();
          for (Iterator iterator = values.iterator(); iterator.hasNext(); ) {
            Accessory acc = (Accessory) iterator.next();
            Reference accType = new Reference();
            accType.setUnid("52AA7D85CBD239FE9439132CF0EB8378");
            acc.setAccessoryType(accType);
          }
          if (downLoadListener != null) {
            downLoadListener.afterDownload(document, this);
          }
          else {
            this.onDownloaded(document);
          }

          //向服务端提交接收确认
          try {
            // The commit runs after the document has been handed over, so a failed commit leaves
            // it processed locally. Success needs <status>0</status> in the reply, and failures go
            // to error and commitFailed without stopping the loop.
            client = this.getHttpClient(url);
            this.fillTakonHead(client);
            client.send(
                "POST",
                "opt=commit&certid=" + certId + "&unid=" + unid
                );
            String reponse = client.getResponseText();
            if (reponse == null) {
              throw new RuntimeException("远程返回空值！");
            }

            if (reponse.indexOf("<status>0</status>") < 0) {
              throw new RuntimeException("远程消息:" + reponse);
            }
          }
          catch (Exception ex) {
            this.error(ex);
            if (downLoadListener != null) {
              downLoadListener.commitFailed(unid, ex, this);
            }
          }
        }
        else {
          // Without multi-size, the reply body is read as the server's error text, and the
          // exception thrown here is caught just below and passed to error.
          String err = client.getResponseText();
          throw new RuntimeException( (err == null) ? "未知操作" : err);
        }
      }
      catch (Exception e) {
        this.error(e);
      }
      finally {
        // the client of this unid, or of its commit
        client.close();
      }

    }
  }

  /**
   * Always throws; receipt is confirmed inside download instead.
   */
  public boolean confirmReceived(String unid) {
    throw new RuntimeException("本方法过时！");
  }

  /**
   * Appending "_" and taking the parent gives the canonical form of dir itself when dir ends in a
   * separator. So for dir "/tmp/x/", the name "a.doc" passes and "../a.doc", resolving to
   * /tmp/a.doc, fails.
   */
  private static boolean isDirectChild(String dir, String name) throws
      IOException {
    File base = new File(dir + "_").getCanonicalFile().getParentFile();
    File target = new File(dir + name).getCanonicalFile();
    return base != null && base.equals(target.getParentFile());
  }

  /**
   * Returns null when the list is empty or the JSON cannot be parsed. If an entry lacks one of the
   * four keys, getString throws and the entries built so far are returned. Each map renames unid,
   * sendunit and wrapperid to docUNID, sendDept and wrapperId.
   */
  public List getReceivingDocumentList() {
    List result = null;

    try {
      String jsonText = getReceivingJSON();
      if (jsonText != null) {
        JSONObject j = new JSONObject(jsonText);
        JSONArray arr = j.getJSONArray("list");
        if (arr == null || arr.length() <= 0) {
          return result;
        }
        result = new ArrayList();
        int len = arr.length();
        for (int i = 0; i < len; i++) {
          JSONObject temp = arr.getJSONObject(i);
          if (temp != null) {
            Map items = new HashMap();
            items.put("docUNID", temp.getString("unid"));
            items.put("subject", temp.getString("subject"));
            items.put("sendDept", temp.getString("sendunit"));
            items.put("wrapperId", temp.getString("wrapperid"));
            result.add(items);
          }
        }
      }
    }
    catch (Exception e) {

      this.error(e);
    }
    return result;
  }

  /**
   * Takes the text between the first <message> and </message> of the reply. A reply missing either
   * tag, or any other failure, yields an empty-list JSON, so the result is never null; the session
   * is cleared after every call.
   */
  protected String getReceivingJSON() {
    HttpClient client = null;
    String result = null;
    try {
      URL url = new URL(DTRootUrl +
                        "dispatch?fx=fetchreceiving&rt=lst");
      client = this.getHttpClient(url);
      this.fillTakonHead(client);
      client.setUserID(this.userUNID);
      client.send();
      String responseText = client.getResponseText();
      if (responseText == null || responseText.indexOf("<message>") < 0) {
        throw new RuntimeException("传输错误！");
      }
      result = responseText.substring(responseText.indexOf("<message>") +
          "<message>".length(),
          responseText.indexOf("</message>"));
    }
    catch (Exception e) {
      this.error(e);
      return "{\"list\":[],\"count\":0}";
    }
    finally {
      if (client != null) {
        client.close();
        client.clearSession();
      }
    }
    return result;
  }

  /**
   * Substitutes an empty-list JSON when the message text holds no '{'.
   */
  public String getReceivingDocuments() {
    String result = getReceivingJSON();
    if (result.indexOf('{') < 0) {
      result = "{\"count\":0,\"list\":[]}";

    }
    return result;
  }

  /**
   * Failures, including an unset user, params or root URL, are returned as a JSON object with code
   * 1 and the message quoted for JSON, rather than thrown.
   */
  public String listSignReceived(Map params) {
    HttpClient client = null;
    String result = null;
    try {
      if (userUNID == null) {
        throw new RuntimeException("请设置用户！");
      }
      if (params == null) {
        throw new RuntimeException("参数为空！");
      }

      if (DTRootUrl == null) {
        throw new RuntimeException("请设置公文传输系统URL!");
      }
      result = (String) callRPCMethod(
          "com.melvilin.exchange.bll.itf.QueryService", "QueryService.listSignReceived",
          params);
      System.out.println("-------" + result);

    }
    catch (Exception e) {
      this.error(e);

      result = "{\"code\":1,\"message\":" + JSONObject.quote(e.getMessage()) + "}";

    }
    finally {
      if (client != null) {
        client.close();
        client.clearSession();
      }
    }

    return result;
  }

  /**
   * Unlike listSignReceived, nothing from the RPC call is caught here.
   */
  public void sendBack(Map params) {
    callRPCMethod("com.melvilin.exchange.bll.itf.ReceiveService",
                  "ReceiveService.sendBack", params);
  }

  public void setDownLoadListener(DownLoadListener downLoadListener) {
    this.downLoadListener = downLoadListener;
  }
}
