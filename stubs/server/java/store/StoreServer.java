// Stand-in for the shop's JSON-RPC store server (shared/api.md), with its catalogue read from stubs/server/store.json.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer implements HttpHandler {
	private static final String RUNNING = "store.server.running";
	private static final char[] PASS = "changeit".toCharArray();

	/** A failure on the shopper's input: answered as the result {code, message}. */
	static class Fault extends RuntimeException {
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A failure answered as a JSON-RPC error object. */
	static class RpcError extends RuntimeException {
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	final JSONObject data;
	final Map<String, JSONObject> products = new LinkedHashMap<>();
	final Map<String, JSONObject> categories = new LinkedHashMap<>();
	final JSONObject attributes;
	final List<JSONObject> customers = new ArrayList<>();
	final List<JSONObject> orders = new ArrayList<>();
	final Map<Integer, JSONObject> carts = new HashMap<>();
	final Set<String> sessions = new HashSet<>();
	final Map<String, byte[]> images = new HashMap<>();
	int lastCart, lastCustomer, lastAddress, lastOrder = 100000000;

	StoreServer(JSONObject data) throws JSONException {
		this.data = data;
		attributes = data.getJSONObject("attributes");
		for (JSONObject c : list(data.getJSONArray("categories")))
			categories.put(c.getString("category_id"), c);
		for (JSONObject p : list(data.getJSONArray("products")))
			products.put(p.getString("id"), p);
		for (JSONObject c : list(data.getJSONArray("customers"))) {
			customers.add(c);
			lastCustomer = Math.max(lastCustomer, c.getInt("entity_id"));
			for (JSONObject a : list(c.getJSONArray("addresses")))
				lastAddress = Math.max(lastAddress, a.getInt("customer_address_id"));
		}
		for (JSONObject o : list(data.getJSONArray("orders"))) {
			JSONObject cart = newCart();
			for (JSONObject l : list(o.getJSONArray("lines")))
				addLine(cart, l);
			JSONObject c = customer(o.get("customer_id"));
			cart.put("customer_id", c.getInt("entity_id"));
			cart.put("billing", findAddress(c, o.getString("billing_address_id")));
			cart.put("shipping", findAddress(c, o.getString("shipping_address_id")));
			cart.put("shipping_method", o.getString("shipping_method"));
			cart.put("payment", o.getJSONObject("payment"));
			JSONObject order = placeOrder(cart, o.getString("created_at"));
			carts.remove(cart.getInt("id"));
			order.put("status", o.getString("status"));
			order.getJSONArray("status_history").put(new JSONObject().put("status", o.getString("status"))
					.put("comment", o.getString("comment")).put("created_at", o.getString("created_at")));
		}
	}

	// ---- start-up ----

	public static synchronized void start() {
		if (System.getProperty(RUNNING) != null)
			return;
		System.setProperty("java.awt.headless", "true");
		ThreadFactory daemons = r -> {
			Thread t = new Thread(r, "store-server");
			t.setDaemon(true);
			return t;
		};
		ExecutorService starter = Executors.newSingleThreadExecutor(daemons);
		try {
			String file = System.getProperty("store.data", "stubs/server/store.json");
			StoreServer handler = new StoreServer(new JSONObject(
					new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)));
			// servers started from a daemon thread get daemon dispatcher threads
			starter.submit(() -> {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1",
						Integer.getInteger("store.http.port", 80)), 0);
				http.createContext("/", handler);
				http.setExecutor(Executors.newCachedThreadPool(daemons));
				http.start();
				File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/shop.p12"));
				if (store.isFile()) {
					KeyStore ks = KeyStore.getInstance("PKCS12");
					try (FileInputStream in = new FileInputStream(store)) {
						ks.load(in, PASS);
					}
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmf.init(ks, PASS);
					SSLContext ssl = SSLContext.getInstance("TLS");
					ssl.init(kmf.getKeyManagers(), null, null);
					readyTls(ssl);
					HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1",
							Integer.getInteger("store.https.port", 443)), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(ssl));
					https.createContext("/", handler);
					https.setExecutor(Executors.newCachedThreadPool(daemons));
					https.start();
				} else {
					System.err.println("StoreServer: no key store at " + store + ", HTTPS not started");
				}
				return null;
			}).get();
			System.setProperty(RUNNING, "true");
		} catch (Exception e) {
			throw new IllegalStateException("store server did not start", e);
		} finally {
			starter.shutdown();
		}
	}

	/** Loads the JDK's TLS classes without the Conscrypt provider that Robolectric installs first. */
	private static void readyTls(SSLContext ssl) {
		List<Provider> providers = Arrays.asList(Security.getProviders());
		Provider conscrypt = Security.getProvider("Conscrypt");
		if (conscrypt != null)
			Security.removeProvider("Conscrypt");
		ssl.createSSLEngine();
		if (conscrypt != null)
			Security.insertProviderAt(conscrypt, providers.indexOf(conscrypt) + 1);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("StoreServer on http " + Integer.getInteger("store.http.port", 80) + ", https "
				+ Integer.getInteger("store.https.port", 443));
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				String path = ex.getRequestURI().getPath();
				if (path.endsWith(".png"))
					send(ex, 200, "image/png", image(path.substring(path.lastIndexOf('/') + 1)));
				else
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			// images come over either scheme, the API over HTTPS alone
			if (!(ex instanceof HttpsExchange)) {
				send(ex, 403, "text/plain", "HTTPS required".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer;
			synchronized (this) {
				answer = rpc(body).toString();
			}
			send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A plain PNG of one colour, chosen from the image's name. */
	private synchronized byte[] image(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			// Every image path gets a 160 by 160 PNG of a single colour taken from the file name's
			// hash, cached per name, whatever product it belongs to. A real store sends the stored
			// picture for that path.
			BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.45f, 0.85f);
			for (int y = 0; y < 160; y++)
				for (int x = 0; x < 160; x++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			images.put(name, png = out.toByteArray());
		}
		return png;
	}

	JSONObject rpc(String body) throws JSONException {
		JSONObject req;
		try {
			req = new JSONObject(body);
		} catch (JSONException e) {
			return error(null, -32700, "Parse error");
		}
		Object id = req.opt("id");
		JSONArray p = req.optJSONArray("params");
		if (p == null)
			p = new JSONArray();
		try {
			String method = req.optString("method");
			if (method.equals("login")) {
				for (JSONObject u : list(data.getJSONArray("api_users")))
					if (u.getString("user").equals(p.optString(0)) && u.getString("key").equals(p.optString(1))) {
						String session = UUID.randomUUID().toString().replace("-", "");
						// Session ids stay in this set for the life of the process. Magento's API
						// drops a session after its timeout and then answers fault 5.
						sessions.add(session);
						return result(id, session);
					}
				throw new RpcError(2, "Access denied.");
			}
			if (!method.equals("call"))
				throw new RpcError(-32601, "Method not found");
			if (!sessions.contains(p.optString(0)))
				throw new RpcError(5, "Session expired. Try to relogin.");
			JSONArray args = new JSONArray();
			if (p.length() == 3 && p.opt(2) instanceof JSONArray)
				args = p.getJSONArray(2);
			else
				for (int i = 2; i < p.length(); i++)
					args.put(p.get(i));
			return result(id, call(p.optString(1), args));
		} catch (Fault f) {
			return result(id, new JSONObject().put("code", f.code).put("message", f.getMessage()));
		} catch (RpcError e) {
			return error(id, e.code, e.getMessage());
		} catch (JSONException | RuntimeException e) {
			return error(id, -32602, "Invalid params: " + e.getMessage());
		}
	}

	private static JSONObject result(Object id, Object result) throws JSONException {
		return new JSONObject().put("jsonrpc", "2.0").put("result", result).put("id", id == null ? JSONObject.NULL : id);
	}

	private static JSONObject error(Object id, int code, String message) throws JSONException {
		return new JSONObject().put("jsonrpc", "2.0").put("error", new JSONObject().put("code", code).put("message", message))
				.put("id", id == null ? JSONObject.NULL : id);
	}

	// ---- the API ----

	Object call(String method, JSONArray a) throws JSONException {
		switch (method) {
		case "catalog_category.tree":
			return categoryTree(categories.get(topCategory()));
		case "homescreen.list":
			return homeScreen();
		case "productlist.bycategory":
			return items(categoryProducts(a.getString(0)), categories.get(a.getString(0)).getString("name"));
		case "productlist.bysearch": {
			JSONArray out = new JSONArray();
			String q = a.optString(0).trim().toLowerCase(Locale.ROOT);
			for (JSONObject p : products.values())
				if (p.optBoolean("visible", true) && p.getString("name").toLowerCase(Locale.ROOT).contains(q))
					out.put(hotdeal(p));
			return out;
		}
		case "productlist.byrelated": {
			JSONObject p = product(a.getString(0));
			List<JSONObject> related = new ArrayList<>();
			for (int i = 0; i < p.getJSONArray("related").length(); i++)
				related.add(product(p.getJSONArray("related").getString(i)));
			return new JSONObject().put("current_product", items(Arrays.asList(p), null))
					.put("related_product", items(related, null));
		}
		case "sortinglist.bysort": {
			categoryProducts(a.getString(0));
			JSONArray out = new JSONArray();
			for (String code : keys(attributes))
				if (attributes.getJSONObject(code).optBoolean("sort"))
					out.put(new JSONObject().put("attribute_code", attributes.getJSONObject(code).getString("label") + "-" + code)
							.put("attribute_id", attributes.getJSONObject(code).getString("id")));
			return out;
		}
		case "sortinglist.bysortvalue":
			return sortedFiltered(a.getString(1), a.getString(2), a.optJSONObject(4));
		case "filterlist.byfilter":
			return filters(a.getString(0));
		case "catalog_product.info":
			return productInfo(product(a.getString(0)));
		case "simpleconfigrelation_api.getrelationship":
			return relationship(product(a.getString(0)), a.getInt(1), a.opt(2));
		case "review.add": {
			JSONObject p = product(a.getString(0));
			JSONObject r = a.getJSONObject(1);
			need(r, "nick_name", "title", "detail", "star_rating");
			int stars = r.getInt("star_rating");
			if (stars < 1 || stars > 5)
				throw new Fault("1101", "The rating must be from 1 to 5.");
			p.getJSONArray("reviews").put(new JSONObject().put("title", r.getString("title"))
					.put("nick_name", r.getString("nick_name")).put("detail", r.getString("detail"))
					.put("star_rating", String.valueOf(stars)).put("Posted on", now("yyyy-MM-dd")).put("status", "Approved"));
			return true;
		}
		case "cart.create":
			return newCart().getInt("id");
		case "cart_product.add": {
			JSONObject cart = cart(a.get(0));
			List<JSONObject> lines = new ArrayList<>();
			for (JSONObject spec : specs(a.get(1)))
				lines.add(line(spec));
			for (JSONObject l : lines)
				merge(cart, l);
			return true;
		}
		case "cart_product.update":
		case "cart_product.remove": {
			JSONArray lines = cart(a.get(0)).getJSONArray("lines");
			for (JSONObject spec : specs(a.get(1))) {
				int i = findLine(lines, product(spec.getString("product_id")).getString("id"), optionKey(spec));
				if (i < 0)
					throw new Fault("1104", "The product is not in the cart with these options.");
				if (method.endsWith("remove") || qty(spec) <= 0)
					lines.remove(i);
				else
					lines.getJSONObject(i).put("qty", qty(spec));
			}
			return true;
		}
		case "cart_product.list":
			return cartItems(cart(a.get(0)));
		case "cart.totals": {
			JSONObject t = totals(cart(a.get(0)));
			JSONArray out = new JSONArray().put(total("Subtotal", t.getDouble("subtotal")));
			if (t.has("coupon"))
				out.put(total("Discount (" + t.getString("coupon") + ")", t.getDouble("discount")));
			if (t.has("voucher"))
				out.put(total("Gift Voucher (" + t.getString("voucher") + ")", t.getDouble("voucher_amount")));
			if (t.has("shipping_title"))
				out.put(total("Shipping & Handling (" + t.getString("shipping_title") + ")", t.getDouble("shipping")));
			return out.put(total("Grand Total", t.getDouble("grand_total")));
		}
		case "cart_coupon.add":
		case "cart_voucher.add": {
			JSONObject cart = cart(a.get(0));
			String kind = method.startsWith("cart_coupon") ? "coupon" : "voucher";
			for (JSONObject c : list(data.getJSONArray(kind + "s")))
				if (c.getString("code").equalsIgnoreCase(a.getString(1).trim())) {
					cart.put(kind, c.getString("code"));
					return true;
				}
			throw new Fault(kind.equals("coupon") ? "1083" : "1084",
					(kind.equals("coupon") ? "Coupon" : "Voucher") + " code \"" + a.getString(1) + "\" is not valid.");
		}
		case "cart_customer.set": {
			JSONObject cart = cart(a.get(0));
			JSONObject c = a.getJSONObject(1);
			if (c.optString("mode").equals("customer")) {
				cart.put("customer_id", customer(c.has("customer_id") ? c.get("customer_id") : c.opt("entity_id")).getInt("entity_id"));
			} else if (c.optString("mode").equals("guest")) {
				need(c, "email", "firstname", "lastname");
				cart.remove("customer_id");
				cart.put("guest", c);
			} else {
				throw new Fault("1042", "Customer mode is unknown.");
			}
			return true;
		}
		case "cart_customer.addresses": {
			JSONObject cart = cart(a.get(0));
			for (JSONObject in : specs(a.get(1))) {
				String mode = in.optString("mode");
				if (!mode.equals("billing") && !mode.equals("shipping"))
					throw new Fault("1053", "Address mode \"" + mode + "\" is unknown.");
				String addressId = in.optString("address_id", in.optString("entity_id"));
				JSONObject address = addressId.isEmpty() ? address(in) : findAddress(null, addressId);
				cart.put(mode, address);
			}
			return true;
		}
		case "cart_shipping.list": {
			JSONObject cart = cart(a.get(0));
			JSONArray out = new JSONArray();
			for (JSONObject m : list(data.getJSONArray("shipping")))
				out.put(new JSONObject(m, new String[] { "code", "carrier", "carrier_title", "method", "method_title",
						"method_description" }).put("price", money(shippingPrice(m, cart))));
			return out;
		}
		case "cart_shipping.method": {
			JSONObject cart = cart(a.get(0));
			shippingMethod(a.getString(1));
			cart.put("shipping_method", a.getString(1));
			return true;
		}
		case "cart_payment.list": {
			cart(a.get(0));
			JSONArray out = new JSONArray();
			for (JSONObject m : list(data.getJSONArray("payment")))
				out.put(new JSONObject(m.toString()));
			return out;
		}
		case "cart_payment.method": {
			JSONObject cart = cart(a.get(0));
			JSONObject pay = a.getJSONObject(1);
			cart.put("payment", checkPayment(pay));
			return true;
		}
		case "cart.order": {
			JSONObject cart = cart(a.get(0));
			if (cart.getJSONArray("lines").length() == 0)
				throw new Fault("1091", "The cart has no items.");
			if (!cart.has("billing"))
				throw new Fault("1092", "Please check the billing address information.");
			if (!cart.has("shipping"))
				throw new Fault("1093", "Please check the shipping address information.");
			if (!cart.has("shipping_method"))
				throw new Fault("1094", "Please specify a shipping method.");
			if (!cart.has("payment"))
				throw new Fault("1095", "Please select a valid payment method.");
			// Placing the order leaves each product's stock count unchanged. A Magento store set
			// to decrease stock on order lowers it for the items ordered.
			carts.remove(cart.getInt("id"));
			return placeOrder(cart, now("yyyy-MM-dd HH:mm:ss")).getString("increment_id");
		}
		case "wishlist.wadd":
		case "wishlist.wremove": {
			JSONArray w = customer(a.get(0)).getJSONArray("wishlist");
			String pid = product(a.getString(1)).getString("id");
			int i = indexOf(w, pid);
			if (i >= 0)
				w.remove(i);
			if (method.endsWith("wadd"))
				w.put(pid);
			return new JSONObject().put("status", method.endsWith("wadd") ? 1 : 0);
		}
		case "wishlist.wlist": {
			JSONArray out = new JSONArray();
			JSONArray w = customer(a.get(0)).getJSONArray("wishlist");
			for (int i = 0; i < w.length(); i++) {
				JSONObject p = product(w.getString(i));
				out.put(new JSONObject().put("product_id", p.getString("id")).put("Qty", "1")
						.put("stock", p.getInt("stock") > 0 ? "In Stock" : "Out of Stock").put("product_name", p.getString("name"))
						.put("price", money(p.getDouble("price"))).put("final_price", money(finalPrice(p)))
						.put("small_image", p.getJSONArray("images").getString(0)));
			}
			return out;
		}
		case "customerlogin.byuser": {
			for (JSONObject c : customers)
				if (c.getString("email").equalsIgnoreCase(a.optString(0).trim()) && c.getString("password").equals(a.optString(1)))
					return new JSONArray().put(customerInfo(c));
			return "Invalid login or password.";
		}
		case "customerlogin.forgotpassword": {
			for (JSONObject c : customers)
				if (c.getString("email").equalsIgnoreCase(a.optString(0).trim())) {
					c.put("password_reset_requested_at", now("yyyy-MM-dd HH:mm:ss"));
					return true;
				}
			return "There is no account with the email address " + a.optString(0).trim() + ".";
		}
		case "customer.create": {
			JSONObject in = a.getJSONObject(0);
			need(in, "email", "firstname", "lastname", "password");
			emailFree(in.getString("email"), null);
			JSONObject c = new JSONObject().put("entity_id", ++lastCustomer).put("created_at", now("yyyy-MM-dd HH:mm:ss"))
					.put("addresses", new JSONArray()).put("wishlist", new JSONArray());
			for (String k : new String[] { "email", "firstname", "lastname", "password" })
				c.put(k, in.getString(k).trim());
			customers.add(c);
			return lastCustomer;
		}
		case "customer.info":
			return customerInfo(customer(a.get(0)));
		case "customer.update": {
			JSONObject c = customer(a.get(0));
			JSONObject in = a.getJSONObject(1);
			if (in.has("email"))
				emailFree(in.getString("email"), c);
			for (String k : new String[] { "email", "firstname", "lastname", "password" })
				if (in.has(k)) {
					if (in.getString(k).trim().isEmpty())
						throw new Fault("103", "The " + k + " must not be empty.");
					c.put(k, in.getString(k).trim());
				}
			return true;
		}
		case "customer_address.create": {
			JSONObject c = customer(a.get(0));
			JSONObject address = address(a.getJSONObject(1)).put("customer_address_id", String.valueOf(++lastAddress));
			JSONArray list = c.getJSONArray("addresses");
			for (String k : new String[] { "is_default_billing", "is_default_shipping" }) {
				boolean first = list.length() == 0;
				if (first || address.getString(k).equals("1")) {
					address.put(k, "1");
					for (JSONObject other : list(list))
						other.put(k, "0");
				}
			}
			list.put(address);
			return lastAddress;
		}
		case "customer_address.list": {
			JSONArray out = new JSONArray();
			for (JSONObject ad : list(customer(a.get(0)).getJSONArray("addresses")))
				out.put(place(ad));
			return out;
		}
		case "directory_country.list": {
			JSONArray out = new JSONArray();
			for (JSONObject c : list(data.getJSONArray("countries")))
				out.put(new JSONObject(c, new String[] { "country_id", "iso2_code", "iso3_code", "name" }));
			return out;
		}
		case "region.list": {
			JSONObject c = country(a.optString(0));
			return c == null ? new JSONArray() : new JSONArray(c.getJSONArray("regions").toString());
		}
		case "sales_order.list": {
			Object f = a.opt(0);
			Object cid = f instanceof JSONObject ? ((JSONObject) f).opt("customer_id") : f;
			if (cid instanceof JSONObject)
				cid = ((JSONObject) cid).opt("eq");
			int customerId = customer(cid).getInt("entity_id");
			JSONArray out = new JSONArray();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (o.optInt("customer_id", -1) == customerId)
					out.put(new JSONObject(o, new String[] { "order_id", "increment_id", "status", "created_at",
							"customer_firstname", "customer_lastname" }).put("grand_total", money(o.getDouble("grand_total")))
							.put("total_qty_ordered", String.valueOf(o.getInt("total_qty_ordered"))));
			}
			return out;
		}
		case "sales_order.info":
			for (JSONObject o : orders)
				if (o.getString("increment_id").equals(a.optString(0)))
					return o;
			throw new Fault("100", "Requested order " + a.optString(0) + " does not exist.");
		default:
			throw new RpcError(3, "Invalid api path.");
		}
	}

	// ---- catalogue ----

	String topCategory() throws JSONException {
		for (JSONObject c : categories.values())
			if (!categories.containsKey(c.getString("parent_id")))
				return c.getString("category_id");
		throw new IllegalStateException("no root category");
	}

	JSONObject categoryTree(JSONObject c) throws JSONException {
		JSONObject out = new JSONObject(c.toString());
		JSONArray children = new JSONArray();
		for (JSONObject sub : categories.values())
			if (sub.getString("parent_id").equals(c.getString("category_id")))
				children.put(categoryTree(sub));
		return out.put("children", children);
	}

	List<JSONObject> categoryProducts(String categoryId) throws JSONException {
		if (!categories.containsKey(categoryId))
			throw new Fault("102", "Category " + categoryId + " does not exist.");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : products.values())
			if (p.has("categories") && indexOf(p.getJSONArray("categories"), categoryId) >= 0)
				out.add(p);
		return out;
	}

	JSONObject product(String id) throws JSONException {
		JSONObject p = products.get(id.trim());
		if (p == null)
			for (JSONObject q : products.values())
				if (q.getString("sku").equals(id.trim()))
					p = q;
		if (p == null)
			throw new Fault("101", "Product \"" + id + "\" does not exist.");
		return p;
	}

	JSONObject parentOf(JSONObject p) throws JSONException {
		return p.has("parent") ? product(p.getString("parent")) : p;
	}

	double finalPrice(JSONObject p) throws JSONException {
		p = parentOf(p);
		return p.has("special_price") ? p.getDouble("special_price") : p.getDouble("price");
	}

	int rating(JSONObject p) throws JSONException {
		JSONArray r = parentOf(p).optJSONArray("reviews");
		if (r == null || r.length() == 0)
			return 0;
		double sum = 0;
		for (JSONObject x : list(r))
			sum += x.getDouble("star_rating");
		return (int) Math.round(sum / r.length());
	}

	Object special(JSONObject p) throws JSONException {
		return p.has("special_price") ? money(p.getDouble("special_price")) : JSONObject.NULL;
	}

	JSONArray items(List<JSONObject> list, String categoryName) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject p : list)
			out.put(new JSONObject().put("product_id", p.getInt("id")).put("name", p.getString("name"))
					.put("price", money(p.getDouble("price"))).put("sku", p.getString("sku")).put("special_price", special(p))
					.put("image", p.getJSONArray("images").getString(0)).put("start_ratting", rating(p))
					.put("category_name", categoryName != null ? categoryName
							: categories.get(p.getJSONArray("categories").getString(0)).getString("name")));
		return out;
	}

	JSONObject hotdeal(JSONObject p) throws JSONException {
		return new JSONObject().put("product_id", p.getString("id")).put("thumb_image", p.getJSONArray("images").getString(0))
				.put("name", p.getString("name")).put("special", special(p)).put("price", money(p.getDouble("price")))
				.put("rating", rating(p));
	}

	JSONObject homeScreen() throws JSONException {
		JSONArray slider = new JSONArray(), exclusives = new JSONArray(), deals = new JSONArray(), offers = new JSONArray(),
				grid = new JSONArray(), list = new JSONArray();
		String root = topCategory();
		JSONObject first = null;
		for (JSONObject c : categories.values()) {
			String id = c.getString("category_id");
			JSONObject entry = new JSONObject().put("id", String.valueOf(grid.length() + list.length() + 1)).put("cat_id", id)
					.put("name", c.getString("name")).put("image", c.getString("image")).put("thumb", c.getString("image"))
					.put("sort_order", c.getString("position"));
			if (c.getString("parent_id").equals(root)) {
				if (first == null)
					first = c;
				slider.put(new JSONObject().put("title", c.getString("name")).put("link", id).put("image", c.getString("image")));
				grid.put(entry);
			} else if (!id.equals(root)) {
				list.put(entry);
			}
			int best = 0;
			for (JSONObject p : categoryProducts(id))
				if (p.has("special_price"))
					best = Math.max(best, (int) Math.round(100 * (1 - p.getDouble("special_price") / p.getDouble("price"))));
			if (best > 0)
				offers.put(new JSONObject().put("id", String.valueOf(offers.length() + 1)).put("cat_id", id)
						.put("title", "Up to " + best + "% off " + c.getString("name")).put("image", c.getString("image"))
						.put("thumb", c.getString("image")).put("sort_order", String.valueOf(offers.length() + 1)));
		}
		for (JSONObject p : products.values())
			if (p.has("special_price")) {
				deals.put(hotdeal(p));
				exclusives.put(new JSONObject().put("image", p.getJSONArray("images").getString(0))
						.put("category_id", p.getJSONArray("categories").getString(0)).put("value", p.getString("id"))
						.put("sort_order", String.valueOf(exclusives.length() + 1)).put("thumb", p.getJSONArray("images").getString(0)));
			}
		return new JSONObject().put("slider", slider)
				.put("banner", new JSONObject().put("status", "1").put("image", first.getString("image"))
						.put("category_id", first.getString("category_id")))
				.put("bannerlist", new JSONObject().put("status", "1").put("label", "Exclusives").put("exclusives", exclusives))
				.put("hotdeals", new JSONObject().put("status", "1").put("label", "Hot Deals").put("products", deals))
				.put("catoffer", new JSONObject().put("status", "1").put("label", "Category Offers").put("categoryoffers", offers))
				.put("popularcategories", new JSONObject().put("status", "1").put("label", "Popular Categories")
						.put("popular_categories_grid", grid).put("popular_categories_list", list));
	}

	JSONObject productInfo(JSONObject p) throws JSONException {
		JSONArray images = new JSONArray();
		for (int i = 1; i < p.getJSONArray("images").length(); i++)
			images.put(new JSONObject().put("image", p.getJSONArray("images").getString(i)));
		JSONArray options = p.has("option") ? p.getJSONArray("option") : new JSONArray();
		int required = 0;
		for (JSONObject o : list(options))
			if (o.getString("is_require").equals("1"))
				required = 1;
		JSONArray reviews = p.has("reviews") ? p.getJSONArray("reviews") : new JSONArray();
		return new JSONObject().put("product_id", p.getInt("id")).put("sku", p.getString("sku")).put("name", p.getString("name"))
				.put("model", p.optString("model")).put("price", money(p.getDouble("price"))).put("special_price", special(p))
				.put("image", p.has("image") ? p.get("image") : p.getJSONArray("images").getString(0)).put("short_description", p.optString("short_description"))
				.put("description", p.optString("description")).put("multiple_image", images).put("option", options)
				.put("review_detail", reviews).put("is_required_custom_options", required)
				.put("is_required_config_options", p.has("config_attributes") ? 1 : 0).put("star_rating", rating(p))
				.put("total_review", reviews.length()).put("type_id", p.optString("type", "simple"));
	}

	/** The value the product (or, for a configurable one, any child) has for the attribute. */
	boolean hasValue(JSONObject p, String code, String value) throws JSONException {
		if (value.equals(p.optString(code)))
			return true;
		for (JSONObject child : children(p))
			if (value.equals(child.optString(code)))
				return true;
		return false;
	}

	List<JSONObject> children(JSONObject p) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray ids = p.optJSONArray("children");
		for (int i = 0; ids != null && i < ids.length(); i++)
			out.add(product(ids.getString(i)));
		return out;
	}

	JSONArray filters(String categoryId) throws JSONException {
		List<JSONObject> list = categoryProducts(categoryId);
		JSONArray out = new JSONArray();
		for (String code : keys(attributes)) {
			JSONObject attr = attributes.getJSONObject(code);
			if (!attr.optBoolean("filter"))
				continue;
			JSONArray options = new JSONArray();
			for (String value : keys(attr.getJSONObject("options")))
				for (JSONObject p : list)
					if (hasValue(p, code, value)) {
						options.put(new JSONObject().put("label", attr.getJSONObject("options").getString(value)).put("option_id", value));
						break;
					}
			if (options.length() > 0)
				out.put(new JSONObject().put("label", attr.getString("label")).put("attribute_code", code).put("option", options));
		}
		return out;
	}

	JSONArray sortedFiltered(String sortCode, String categoryId, JSONObject filter) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : categoryProducts(categoryId)) {
			boolean match = true;
			for (String code : filter == null ? new ArrayList<String>() : keys(filter))
				match &= hasValue(p, code, filter.getString(code));
			if (match)
				list.add(p);
		}
		final String code = sortCode.trim();
		Comparator<JSONObject> order = Comparator.comparing(p -> {
			try {
				if (code.equals("price"))
					return String.format(Locale.ROOT, "%012.2f", finalPrice(p));
				JSONObject attr = attributes.optJSONObject(code);
				String v = p.optString(code);
				return attr != null && attr.has("options") ? attr.getJSONObject("options").optString(v) : v;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
		list.sort(order);
		return items(list, categories.get(categoryId).getString("name"));
	}

	JSONObject relationship(JSONObject p, int level, Object chosen) throws JSONException {
		JSONArray config = p.optJSONArray("config_attributes");
		if (config == null)
			throw new Fault("105", "Product \"" + p.getString("name") + "\" is not configurable.");
		JSONArray picked = chosen instanceof JSONArray ? (JSONArray) chosen : new JSONArray().put(String.valueOf(chosen));
		List<JSONObject> kids = children(p);
		for (int k = 0; k < level - 1 && k < config.length(); k++) {
			String value = chosenValue(config.getString(k), picked);
			if (value != null)
				for (Iterator<JSONObject> it = kids.iterator(); it.hasNext();)
					if (!value.equals(it.next().optString(config.getString(k))))
						it.remove();
		}
		if (level < 1 || level > config.length())
			return new JSONObject().put("status", 0);
		String code = config.getString(level - 1);
		JSONObject attr = attributes.getJSONObject(code), option = new JSONObject();
		for (String value : keys(attr.getJSONObject("options")))
			for (JSONObject kid : kids)
				if (value.equals(kid.optString(code)))
					option.put(value, attr.getJSONObject("options").getString(value));
		return new JSONObject().put("id", attr.getString("id")).put("title", attr.getString("label")).put("status", 1).put("option", option);
	}

	/** The last of the picked value ids that belongs to the attribute. */
	String chosenValue(String code, JSONArray picked) throws JSONException {
		String value = null;
		for (int i = 0; i < picked.length(); i++)
			if (attributes.getJSONObject(code).getJSONObject("options").has(picked.getString(i)))
				value = picked.getString(i);
		return value;
	}

	String attributeCode(String id) throws JSONException {
		for (String code : keys(attributes))
			if (attributes.getJSONObject(code).getString("id").equals(id))
				return code;
		return null;
	}

	// ---- carts ----

	JSONObject newCart() throws JSONException {
		JSONObject cart = new JSONObject().put("id", ++lastCart).put("lines", new JSONArray());
		carts.put(lastCart, cart);
		return cart;
	}

	JSONObject cart(Object id) {
		JSONObject cart = carts.get(Integer.parseInt(String.valueOf(id).trim()));
		if (cart == null)
			throw new Fault("1002", "Cart " + id + " does not exist.");
		return cart;
	}

	static List<JSONObject> specs(Object o) throws JSONException {
		return o instanceof JSONObject ? Arrays.asList((JSONObject) o) : list((JSONArray) o);
	}

	static int qty(JSONObject spec) {
		return (int) Math.round(spec.optDouble("qty", 1));
	}

	/** Checks a product with its chosen options and makes a cart line of it. */
	JSONObject line(JSONObject spec) throws JSONException {
		JSONObject p = product(spec.getString("product_id"));
		if (!p.optBoolean("visible", true))
			throw new Fault("1022", "Product \"" + p.getString("name") + "\" cannot be ordered on its own.");
		JSONObject sup = spec.optJSONObject("super_attribute"), opts = spec.optJSONObject("options");
		JSONObject chosen = new JSONObject().put("super_attribute", new JSONObject()).put("options", new JSONObject());
		JSONObject child = null;
		if (p.has("config_attributes")) {
			List<JSONObject> kids = children(p);
			for (String code : strings(p.getJSONArray("config_attributes"))) {
				JSONObject attr = attributes.getJSONObject(code);
				String value = sup == null ? "" : sup.optString(attr.getString("id"));
				if (value.isEmpty())
					throw new Fault("1022", "Please specify the product's option: " + attr.getString("label") + ".");
				for (Iterator<JSONObject> it = kids.iterator(); it.hasNext();)
					if (!value.equals(it.next().optString(code)))
						it.remove();
				chosen.getJSONObject("super_attribute").put(attr.getString("id"), value);
			}
			if (kids.isEmpty())
				throw new Fault("1022", "The chosen options of \"" + p.getString("name") + "\" are not available.");
			child = kids.get(0);
		}
		for (JSONObject o : list(p.has("option") ? p.getJSONArray("option") : new JSONArray())) {
			Object given = opts == null ? null : opts.opt(o.getString("option_id"));
			List<String> values = values(given);
			if (values.isEmpty() && o.getString("is_require").equals("1"))
				throw new Fault("1022", "Please specify the product's required option(s): " + o.getString("option_title") + ".");
			for (String v : values)
				if (optionValue(o, v) == null)
					throw new Fault("1022", "Option value " + v + " is not valid for " + o.getString("option_title") + ".");
			if (!values.isEmpty())
				chosen.getJSONObject("options").put(o.getString("option_id"), given);
		}
		return chosen.put("product_id", p.getString("id")).put("qty", Math.max(1, qty(spec)))
				.put("child", child == null ? null : child.getString("id")).put("key", optionKey(chosen));
	}

	static List<String> values(Object v) throws JSONException {
		List<String> out = new ArrayList<>();
		if (v instanceof JSONArray)
			out.addAll(strings((JSONArray) v));
		else if (v != null && v != JSONObject.NULL && !String.valueOf(v).isEmpty())
			out.add(String.valueOf(v));
		return out;
	}

	static JSONObject optionValue(JSONObject option, String id) throws JSONException {
		for (JSONObject v : list(option.getJSONArray("option_data")))
			if (v.getString("option_type_id").equals(id))
				return v;
		return null;
	}

	/** The chosen options of a line, in one canonical text. */
	static String optionKey(JSONObject spec) throws JSONException {
		StringBuilder key = new StringBuilder();
		for (String part : new String[] { "super_attribute", "options" }) {
			JSONObject o = spec.optJSONObject(part);
			TreeMap<String, List<String>> sorted = new TreeMap<>();
			for (String k : o == null ? new ArrayList<String>() : keys(o)) {
				List<String> v = values(o.get(k));
				v.sort(null);
				if (!v.isEmpty())
					sorted.put(k, v);
			}
			key.append(sorted).append('|');
		}
		return key.toString();
	}

	void addLine(JSONObject cart, JSONObject spec) throws JSONException {
		merge(cart, line(spec));
	}

	void merge(JSONObject cart, JSONObject line) throws JSONException {
		JSONArray lines = cart.getJSONArray("lines");
		int i = findLine(lines, line.getString("product_id"), line.getString("key"));
		if (i >= 0)
			lines.getJSONObject(i).put("qty", lines.getJSONObject(i).getInt("qty") + line.getInt("qty"));
		else
			lines.put(line);
	}

	static int findLine(JSONArray lines, String productId, String key) throws JSONException {
		for (int i = 0; i < lines.length(); i++)
			if (lines.getJSONObject(i).getString("product_id").equals(productId) && lines.getJSONObject(i).getString("key").equals(key))
				return i;
		return -1;
	}

	/** Unit price of a line with its option prices; fills the labels of its options. */
	double linePrice(JSONObject line, JSONArray customInfo, JSONArray configInfo) throws JSONException {
		JSONObject p = product(line.getString("product_id"));
		double price = finalPrice(p);
		for (JSONObject o : list(p.has("option") ? p.getJSONArray("option") : new JSONArray())) {
			List<String> titles = new ArrayList<>();
			for (String v : values(line.getJSONObject("options").opt(o.getString("option_id")))) {
				JSONObject value = optionValue(o, v);
				price += value.getDouble("default_price");
				titles.add(value.getString("title"));
			}
			if (!titles.isEmpty())
				customInfo.put(new JSONObject().put("name", o.getString("option_title")).put("Size", String.join(", ", titles)));
		}
		JSONObject sup = line.getJSONObject("super_attribute");
		for (String id : keys(sup)) {
			String code = attributeCode(id);
			JSONObject attr = attributes.getJSONObject(code);
			configInfo.put(new JSONObject().put("label", attr.getString("label"))
					.put("value", attr.getJSONObject("options").getString(sup.getString(id))));
		}
		return price;
	}

	JSONArray cartItems(JSONObject cart) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject line : list(cart.getJSONArray("lines"))) {
			JSONObject p = product(line.getString("product_id"));
			JSONObject sold = line.has("child") ? product(line.getString("child")) : p;
			JSONArray customInfo = new JSONArray(), configInfo = new JSONArray();
			double price = linePrice(line, customInfo, configInfo);
			out.put(new JSONObject().put("product_id", p.getString("id")).put("image", sold.getJSONArray("images").getString(0))
					.put("name", p.getString("name")).put("price", money(price)).put("qty", line.getInt("qty"))
					.put("sku", sold.getString("sku")).put("set", data.getString("attribute_set"))
					.put("type", p.optString("type", "simple"))
					.put("custom_options", new JSONObject().put("optionsdata", customInfo).put("optionvalue", line.getJSONObject("options")))
					.put("config_options", new JSONObject().put("attributes_info", configInfo)
							.put("super_attribute", line.getJSONObject("super_attribute")))
					.put("is_required_config_options", p.has("config_attributes") ? 1 : 0)
					.put("is_required_custom_options", productInfo(p).getInt("is_required_custom_options")));
		}
		return out;
	}

	static JSONObject total(String title, double amount) throws JSONException {
		return new JSONObject().put("title", title).put("amount", money(amount));
	}

	JSONObject shippingMethod(String code) throws JSONException {
		for (JSONObject m : list(data.getJSONArray("shipping")))
			if (m.getString("code").equals(code))
				return m;
		throw new Fault("1062", "Shipping method \"" + code + "\" is not available.");
	}

	double shippingPrice(JSONObject method, JSONObject cart) throws JSONException {
		JSONObject t = subtotal(cart);
		double price = method.optDouble("per_item", 0) * t.getInt("qty") + method.optDouble("percent", 0) * t.getDouble("subtotal") / 100;
		return roundToCents(Math.max(price, method.optDouble("min", 0)));
	}

	JSONObject subtotal(JSONObject cart) throws JSONException {
		double sum = 0;
		int qty = 0;
		for (JSONObject line : list(cart.getJSONArray("lines"))) {
			sum += linePrice(line, new JSONArray(), new JSONArray()) * line.getInt("qty");
			qty += line.getInt("qty");
		}
		return new JSONObject().put("subtotal", roundToCents(sum)).put("qty", qty);
	}

	JSONObject totals(JSONObject cart) throws JSONException {
		JSONObject t = subtotal(cart);
		double sub = t.getDouble("subtotal"), discount = 0, voucher = 0, shipping = 0;
		if (cart.has("coupon")) {
			for (JSONObject c : list(data.getJSONArray("coupons")))
				if (c.getString("code").equals(cart.getString("coupon")))
					discount = -roundToCents(sub * c.getDouble("percent") / 100);
			t.put("coupon", cart.getString("coupon")).put("discount", discount);
		}
		if (cart.has("voucher")) {
			for (JSONObject v : list(data.getJSONArray("vouchers")))
				if (v.getString("code").equals(cart.getString("voucher")))
					voucher = -Math.min(v.getDouble("amount"), sub + discount);
			t.put("voucher", cart.getString("voucher")).put("voucher_amount", voucher);
		}
		if (cart.has("shipping_method")) {
			JSONObject m = shippingMethod(cart.getString("shipping_method"));
			shipping = shippingPrice(m, cart);
			t.put("shipping_title", m.getString("carrier_title") + " - " + m.getString("method_title")).put("shipping", shipping);
		}
		return t.put("grand_total", roundToCents(sub + discount + voucher + shipping));
	}

	JSONObject checkPayment(JSONObject pay) throws JSONException {
		JSONObject method = null;
		for (JSONObject m : list(data.getJSONArray("payment")))
			if (m.getString("code").equals(pay.optString("method")))
				method = m;
		if (method == null)
			throw new Fault("1071", "Payment method \"" + pay.optString("method") + "\" is not available.");
		JSONObject out = new JSONObject().put("method", method.getString("code"));
		if (!method.has("cc_types"))
			return out;
		if (!method.getJSONObject("cc_types").has(pay.optString("cc_type")))
			throw new Fault("1072", "Credit card type is not allowed for this payment method.");
		String number = pay.optString("cc_number").replaceAll("[ -]", "");
		if (!number.matches("\\d{13,19}") || !luhn(number))
			throw new Fault("1073", "Invalid credit card number.");
		YearMonth expiry;
		try {
			int year = Integer.parseInt(pay.optString("cc_exp_year").trim());
			expiry = YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(pay.optString("cc_exp_month").trim()));
		} catch (RuntimeException e) {
			expiry = null;
		}
		if (expiry == null || expiry.isBefore(YearMonth.now()))
			throw new Fault("1074", "Incorrect credit card expiration date.");
		String cvv = pay.optString("cc_cid").trim();
		if (!cvv.isEmpty() && !cvv.matches("\\d{3,4}"))
			throw new Fault("1075", "Please enter a valid credit card verification number.");
		return out.put("cc_type", pay.getString("cc_type")).put("cc_owner", pay.optString("cc_owner"))
				.put("cc_last4", number.substring(number.length() - 4));
	}

	static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1 && (d *= 2) > 9)
				d -= 9;
			sum += d;
		}
		return sum % 10 == 0;
	}

	JSONObject placeOrder(JSONObject cart, String createdAt) throws JSONException {
		JSONObject t = totals(cart);
		JSONObject who = cart.has("customer_id") ? customer(cart.get("customer_id"))
				: cart.has("guest") ? cart.getJSONObject("guest") : cart.getJSONObject("billing");
		JSONArray items = new JSONArray();
		for (JSONObject line : list(cart.getJSONArray("lines"))) {
			JSONObject p = product(line.getString("product_id"));
			JSONArray customInfo = new JSONArray(), info = new JSONArray();
			double price = linePrice(line, customInfo, info);
			for (JSONObject c : list(customInfo))
				info.put(new JSONObject().put("label", c.getString("name")).put("value", c.getString("Size")));
			items.put(new JSONObject().put("product_id", p.getString("id")).put("name", p.getString("name"))
					.put("sku", line.has("child") ? product(line.getString("child")).getString("sku") : p.getString("sku"))
					.put("price", money(price)).put("qty_ordered", String.valueOf(line.getInt("qty")))
					.put("row_total", money(price * line.getInt("qty"))).put("product_type", p.optString("type", "simple"))
					.put("order_currency_code", data.getString("currency")).put("super_attribute", line.getJSONObject("super_attribute"))
					.put("attributes_info", info));
		}
		String coupon = (t.optString("coupon") + " " + t.optString("voucher")).trim().replace(' ', ',');
		JSONObject order = new JSONObject().put("order_id", String.valueOf(orders.size() + 1))
				.put("increment_id", String.valueOf(++lastOrder)).put("status", "pending").put("created_at", createdAt)
				.put("customer_id", cart.has("customer_id") ? cart.getInt("customer_id") : null)
				.put("customer_firstname", who.optString("firstname")).put("customer_lastname", who.optString("lastname"))
				.put("customer_email", who.optString("email")).put("subtotal", t.getDouble("subtotal"))
				.put("discount_amount", roundToCents(t.optDouble("discount", 0) + t.optDouble("voucher_amount", 0)))
				.put("coupon_code", coupon.isEmpty() ? null : coupon).put("shipping_amount", t.getDouble("shipping"))
				.put("shipping_description", t.getString("shipping_title")).put("grand_total", t.getDouble("grand_total"))
				.put("total_qty_ordered", subtotal(cart).getInt("qty")).put("order_currency_code", data.getString("currency"))
				.put("billing_address", place(cart.getJSONObject("billing")))
				.put("shipping_address", place(cart.getJSONObject("shipping"))).put("items", items)
				.put("payment", cart.getJSONObject("payment")).put("customer_note", "")
				.put("status_history", new JSONArray().put(new JSONObject().put("status", "pending")
						.put("comment", "Order placed with " + cart.getJSONObject("payment").getString("method")).put("created_at", createdAt)));
		orders.add(order);
		return order;
	}

	// ---- customers and addresses ----

	JSONObject customer(Object id) throws JSONException {
		for (JSONObject c : customers)
			if (c.getString("entity_id").equals(String.valueOf(id).trim()))
				return c;
		throw new Fault("102", "Customer " + id + " does not exist.");
	}

	void emailFree(String email, JSONObject self) throws JSONException {
		if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fault("103", "\"" + email + "\" is not a valid email address.");
		for (JSONObject c : customers)
			if (c != self && c.getString("email").equalsIgnoreCase(email.trim()))
				throw new Fault("102", "A customer with the email " + email.trim() + " already exists.");
	}

	JSONObject customerInfo(JSONObject c) throws JSONException {
		return new JSONObject(c, new String[] { "entity_id", "firstname", "lastname", "email", "created_at" })
				.put("entity_id", c.getString("entity_id")).put("customer_id", c.getString("entity_id"))
				.put("website_id", "1").put("store_id", "1").put("group_id", "1");
	}

	JSONObject findAddress(JSONObject customer, String id) throws JSONException {
		for (JSONObject c : customer == null ? customers : Arrays.asList(customer))
			for (JSONObject a : list(c.getJSONArray("addresses")))
				if (a.getString("customer_address_id").equals(id.trim()))
					return new JSONObject(a.toString()).put("email", c.getString("email"));
		throw new Fault("1052", "Customer address " + id + " does not exist.");
	}

	/** An address from the app's fields, in the stored (Place) form. */
	JSONObject address(JSONObject in) throws JSONException {
		need(in, "firstname", "lastname", "street", "city", "postcode", "country_id", "telephone");
		JSONObject out = new JSONObject();
		for (String k : new String[] { "firstname", "lastname", "company", "city", "postcode", "region", "region_id", "country_id",
				"telephone", "fax", "email" })
			if (in.has(k) && in.get(k) != JSONObject.NULL)
				out.put(k, in.getString(k).trim());
		List<String> street = new ArrayList<>();
		for (String line : values(in.get("street")))
			if (!line.trim().isEmpty())
				street.add(line.trim());
		out.put("street", String.join("\n", street));
		for (String k : new String[] { "is_default_billing", "is_default_shipping" })
			out.put(k, in.has(k) && in.getString(k).matches("1|true") ? "1" : "0");
		return out;
	}

	JSONObject country(String code) throws JSONException {
		for (JSONObject c : list(data.getJSONArray("countries")))
			if (c.getString("iso2_code").equalsIgnoreCase(code.trim()) || c.getString("iso3_code").equalsIgnoreCase(code.trim()))
				return c;
		return null;
	}

	/** An address as the app's Place model reads it. */
	JSONObject place(JSONObject a) throws JSONException {
		JSONObject out = new JSONObject(a.toString());
		JSONObject c = country(a.getString("country_id"));
		out.put("country_title", c == null ? a.getString("country_id") : c.getString("name"));
		if (c != null && !a.optString("region_id").isEmpty() && a.optString("region").isEmpty())
			for (JSONObject r : list(c.getJSONArray("regions")))
				if (r.getString("region_id").equals(a.getString("region_id")))
					out.put("region", r.getString("name"));
		return out;
	}

	static void need(JSONObject in, String... fields) {
		for (String f : fields)
			if (in.opt(f) == null || in.opt(f) == JSONObject.NULL || in.opt(f).toString().trim().isEmpty()
					|| in.opt(f).toString().replaceAll("[\\[\\]\",\\s]", "").isEmpty())
				throw new Fault("1051", "Please enter the " + f.replace('_', ' ') + ".");
	}

	// ---- small helpers ----

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	static List<String> strings(JSONArray a) throws JSONException {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getString(i));
		return out;
	}

	static List<String> keys(JSONObject o) {
		List<String> out = new ArrayList<>();
		for (Iterator<String> it = o.keys(); it.hasNext();)
			out.add(it.next());
		return out;
	}

	static int indexOf(JSONArray a, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(value))
				return i;
		return -1;
	}

	static double roundToCents(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
	}
}
