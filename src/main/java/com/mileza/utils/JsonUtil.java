/*
 * Fetches JSON by an HTTP POST with no body, reads the whole response as UTF-8 and maps each
 * element of result.decorates into a ShopFitment. Network and parse errors propagate to the caller
 * as exceptions. Progress markers are printed to standard output.
 */
package com.mileza.utils;

import com.mileza.module.ShopFitment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
		public static List<ShopFitment> getList(String url)throws Exception{
			List<ShopFitment> list = new ArrayList<ShopFitment>();
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			// Runs synchronously, so it cannot be called on the Android main thread without
			// NetworkOnMainThreadException.
			HttpResponse response = client.execute(post);
			InputStream is = response.getEntity().getContent();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int count = 0;
			// The full body is buffered before decoding, so multi-byte UTF-8 characters split
			// across 1024-byte reads still decode correctly.
			while((count = is.read(b))!=-1){
				bytes.write(b,0,count);
			}
			String data = new String(bytes.toByteArray(),"UTF-8");
			System.out.println("读取的数据------------"+data);
			JSONObject obj = new JSONObject(data);
			System.out.println("0");
			
			
			JSONObject o = obj.getJSONObject("result");
			System.out.println("1");
			JSONArray arr = o.getJSONArray("decorates");
			System.out.println("2");
			for(int i =0 ;i<arr.length();i++){
				System.out.println("进入了obj");
				JSONObject oo = arr.getJSONObject(i);
				ShopFitment fitment = new ShopFitment();
				// The id is read as an int and stored as its decimal string. Every field read here
				// is required: getInt or getString throws when one is missing, which fails the
				// whole list.
				fitment.setId(String.valueOf(oo.getInt("id")));
				fitment.setImg(oo.getString("img"));
				fitment.setTitle(oo.getString("title"));
				fitment.setIsusing(oo.getString("isusing"));
				fitment.setDescription(oo.getString("description"));
				fitment.setPreview(oo.getString("preview"));
				list.add(fitment);
			}
			return list;
		}
}
