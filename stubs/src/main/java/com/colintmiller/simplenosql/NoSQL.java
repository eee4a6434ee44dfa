// Stand-in for the outside NoSQL storage library (not served by any registry).
package com.colintmiller.simplenosql;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.module.SimpleModule;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stores each entity as JSON in files/nosql/bucket/id.json; one worker thread keeps saves and reads in order. */
public class NoSQL {
	private static final String TAG = "NoSQL";
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, TAG);
		thread.setDaemon(true);
		return thread;
	});
	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		JsonSerializer<Object> asJson = new JsonSerializer<Object>() {
			@Override
			public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
				gen.writeRawValue(value.toString());
			}
		};
		SimpleModule module = new SimpleModule("org.json", new Version(1, 0, 0, null));
		module.addSerializer(JSONObject.class, asJson);
		module.addSerializer(JSONArray.class, asJson);
		module.addDeserializer(JSONObject.class, new JsonDeserializer<JSONObject>() {
			@Override
			public JSONObject deserialize(JsonParser parser, DeserializationContext context) throws IOException {
				try {
					return new JSONObject(parser.readValueAsTree().toString());
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		module.addDeserializer(JSONArray.class, new JsonDeserializer<JSONArray>() {
			@Override
			public JSONArray deserialize(JsonParser parser, DeserializationContext context) throws IOException {
				try {
					return new JSONArray(parser.readValueAsTree().toString());
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		mapper.registerModule(module);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	private final File root;

	private NoSQL(Context context) {
		root = new File(context.getFilesDir(), "nosql");
	}

	public static NoSQL with(Context context) {
		return new NoSQL(context);
	}

	public <T> Query<T> using(Class<T> type) {
		return new Query<T>(root, type);
	}

	public static class Query<T> {
		private final File root;
		private final Class<T> type;
		private String bucket;
		private String entityId;

		Query(File root, Class<T> type) {
			this.root = root;
			this.type = type;
		}

		public Query<T> bucketId(String bucket) {
			this.bucket = bucket;
			return this;
		}

		public Query<T> entityId(String entityId) {
			this.entityId = entityId;
			return this;
		}

		public void save(final NoSQLEntity<T> entity) {
			worker.execute(() -> {
				File dir = new File(root, entity.bucket);
				dir.mkdirs();
				try {
					mapper.writeValue(new File(dir, entity.id + ".json"), entity.getData());
				} catch (IOException e) {
					Log.e(TAG, "Cannot save " + entity.bucket + "/" + entity.id, e);
				}
			});
		}

		public void retrieve(final RetrievalCallback<T> callback) {
			worker.execute(() -> {
				File dir = new File(root, bucket);
				String[] names = entityId != null ? new String[] { entityId + ".json" } : dir.list();
				final List<NoSQLEntity<T>> results = new ArrayList<NoSQLEntity<T>>();
				if (names != null) {
					Arrays.sort(names);
					for (String name : names) {
						File file = new File(dir, name);
						if (!name.endsWith(".json") || !file.isFile())
							continue;
						NoSQLEntity<T> entity = new NoSQLEntity<T>(bucket, name.substring(0, name.length() - 5));
						try {
							entity.setData(mapper.readValue(file, type));
							results.add(entity);
						} catch (IOException e) {
							Log.e(TAG, "Cannot read " + file, e);
						}
					}
				}
				new Handler(Looper.getMainLooper()).post(() -> callback.retrievedResults(results));
			});
		}
	}
}
