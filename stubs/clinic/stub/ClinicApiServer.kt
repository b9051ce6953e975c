// Stands in for the clinic's HTTP API, which can't be had here. It serves every path of
// com.elvotix.bato.util.ApiInterface with the same parameter names and answers the JSON the app's
// model classes read. The data lives in memory, seeded from stubs/clinic-data.json; each new
// instance starts from the seed again.
package clinic.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import javax.imageio.ImageIO

class ClinicApiServer(seedJson: String) {

    constructor(dataFile: File) : this(dataFile.readText())

    private val db: JsonObject = JsonParser.parseString(seedJson).asJsonObject
    private val gson = Gson()
    private val dateFormat = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT)
    private val personalKeys = arrayOf(
        "civil_id", "name", "mobile", "date_of_birth", "email", "gender", "marital_status",
        "weight", "height", "blood_group", "profile_picture", "file_number"
    )
    private val medicalKeys = arrayOf(
        "chronic_disease", "surgeries", "injuries", "current_medication", "allergies", "past_medication"
    )
    private var server: HttpServer? = null
    private var base = ""

    /** Binds to the loopback address (port 0 picks a free one) and returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    fun start(port: Int = 0): String {
        val loopback = InetAddress.getLoopbackAddress()
        val s = HttpServer.create(InetSocketAddress(loopback, port), 0)
        // No executor: requests are handled one at a time, so the data needs no locking.
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        base = "http://${loopback.hostAddress}:${s.address.port}/"
        return base
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(ex: HttpExchange) {
        val p = HashMap<String, String>()
        readForm(ex.requestURI.rawQuery, p)
        readForm(ex.requestBody.readBytes().toString(Charsets.UTF_8), p)
        val json = "application/json; charset=utf-8"
        val (status, type, bytes) = try {
            when (val path = ex.requestURI.path.trim('/')) {
                "payment" -> Triple(200, "text/html; charset=utf-8", paymentPage(p).toByteArray())
                "code" -> Triple(200, "image/png", codeImage(p["file_number"].orEmpty()))
                else -> {
                    val answer = route(path, p)
                    Triple(if (answer == null) 404 else 200, json, (answer ?: fail("Not found")).toString().toByteArray())
                }
            }
        } catch (e: Exception) {
            Triple(500, json, fail(e.toString()).toString().toByteArray())
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun readForm(text: String?, into: MutableMap<String, String>) {
        for (pair in text.orEmpty().split('&')) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val key = if (i < 0) pair else pair.substring(0, i)
            into[URLDecoder.decode(key, "UTF-8")] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        }
    }

    private fun route(path: String, p: Map<String, String>): JsonObject? = when (path) {
        "login" -> login(p)
        "home_screen" -> homeScreen(p)
        "our_services" -> ok("data" to objs("services"), "main_desc" to db.s("main_desc"), "main_desc_ar" to db.s("main_desc_ar"))
        "service_details" -> find("services", p["service_id"])?.let { ok("data" to listOf(it)) } ?: fail("Service not found")
        "our_staff" -> ok("data" to objs("staff").map {
            it.pick("id", "name", "name_ar", "designation", "designation_ar", "email_id", "staff_image")
        })
        "our_staff_page" -> ok("data" to listOf(db["staff_page"]))
        "doctors" -> doctors(p)
        "time_slots" -> timeSlots(p)
        "appointments" -> withPatient(p) { pt ->
            ok("data" to appointmentsOf(pt).sortedByDescending { date(it.s("date"))?.toEpochDay() }.map { appointmentView(it) })
        }
        "treatments" -> withPatient(p) { pt ->
            ok("data" to appointmentsOf(pt).filter { it.has("feedback") }.map { it.s("service_id") }.distinct().map {
                val sv = find("services", it)!!
                obj("id" to it, "service_name" to sv.s("title"), "service_name_ar" to sv.s("title_ar"))
            })
        }
        "treatment_feedback" -> withPatient(p) { pt ->
            ok("data" to appointmentsOf(pt).filter { it.has("feedback") && it.s("service_id") == p["service_id"] }
                .map { feedbackView(it, pt) })
        }
        "personal_details" -> withPatient(p) { ok("data" to listOf(it.pick(*personalKeys))) }
        "medical_details" -> withPatient(p) { ok("data" to listOf(it.getAsJsonObject("medical").pick(*medicalKeys))) }
        "update_personal_details" -> updatePersonalDetails(p)
        "change_password" -> changePassword(p)
        // The app reads success 1 as "no patient has this civil id", which opens its new-patient form.
        "check_user_exist" -> if (objs("patients").any { it.s("civil_id") == p["civil_id"] }) fail("User already exists")
            else ok("message" to "User does not exist")
        "book_appointment" -> bookNewCustomer(p)
        "book_appointment_existing" -> book(p) { patient(p["file_number"]) }
        "eligible_coupons" -> withPatient(p) { pt ->
            val points = pt["points"].asInt
            val coupons = objs("coupons").filter { it.s("points").toInt() <= points }
            obj("success" to if (coupons.isEmpty()) 0 else 1, "data" to coupons, "available_points" to points)
        }
        "discounted_fees" -> discountedFees(p)
        "available_points" -> withPatient(p) {
            ok("available_points" to it["points"].asInt, "qr" to "${base}code?file_number=${it.s("file_number")}")
        }
        "rewards" -> ok("data" to objs("coupons"))
        "my_rewards" -> withPatient(p) { pt ->
            val points = pt["points"].asInt
            val level = objs("levels").firstOrNull { points in it.s("starting_points").toInt()..it.s("ending_points").toInt() }
                ?: objs("levels").last()
            ok("data" to listOf(level), "profile" to pt.s("profile_picture"))
        }
        "rewards_level" -> ok("data" to objs("levels"))
        "send_message" -> sendMessage(p)
        else -> null
    }

    private fun login(p: Map<String, String>): JsonObject {
        val pt = patient(p["file_number"])
        if (pt == null || pt.s("password").isEmpty() || pt.s("password") != p["password"]) {
            return fail("Invalid file number or password")
        }
        return ok("data" to listOf(obj("user_id" to pt.s("user_id"), "username" to pt.s("name"), "file_number" to pt.s("file_number"))))
    }

    private fun homeScreen(p: Map<String, String>): JsonObject {
        val pt = patient(p["file_number"])
        val consulted = pt?.let { appointmentsOf(it) }.orEmpty().filter { it.s("status") == "completed" }
            .map { it.s("staff_id") }.distinct().map {
                find("staff", it)!!.pick("name", "name_ar", "staff_image", "designation", "designation_ar")
            }
        return obj(
            "slides" to ok("data" to objs("slides")),
            "doctor" to obj("success" to if (consulted.isEmpty()) 0 else 1, "data" to consulted),
            "textinfo" to ok("data" to objs("text_info"))
        )
    }

    private fun doctors(p: Map<String, String>): JsonObject {
        val sv = find("services", p["service_id"]) ?: return fail("Service not found")
        val doctors = objs("staff").filter { st -> st.getAsJsonArray("services").any { it.asString == sv.s("id") } }
        if (doctors.isEmpty()) return fail("No doctors for this service")
        return ok("data" to doctors.map {
            obj("service_id" to sv.s("id"), "staff_id" to it.s("id"), "name" to it.s("name"), "name_ar" to it.s("name_ar"))
        })
    }

    private fun timeSlots(p: Map<String, String>): JsonObject {
        val st = find("staff", p["staff_id"]) ?: return fail("Doctor not found")
        val day = date(p["date"]) ?: return fail("Please select a valid date")
        if (day.isBefore(LocalDate.now())) return fail("No slots on past dates")
        val d = day.format(dateFormat)
        return ok("data" to slotsOf(st).map {
            it.pick("slot_id", "slot_time").apply {
                addProperty("status", if (booked(st.s("id"), d, it.s("slot_id"))) "Booked" else "Available")
            }
        })
    }

    private fun updatePersonalDetails(p: Map<String, String>): JsonObject {
        // This answer carries its message in "data", which is where the app reads it.
        val pt = patient(p["file_number"]) ?: return obj("success" to 0, "data" to "Patient not found")
        val problem = when {
            p["name"].isNullOrBlank() -> "Name is required"
            p["civil_id"].isNullOrBlank() -> "Civil id is required"
            objs("patients").any { it !== pt && it.s("civil_id") == p["civil_id"] } -> "Civil id belongs to another patient"
            !p["date_of_birth"].isNullOrEmpty() && date(p["date_of_birth"]) == null -> "Date of birth must be dd-MM-yyyy"
            else -> null
        }
        if (problem != null) return obj("success" to 0, "data" to problem)
        for (key in personalKeys) {
            if (key != "file_number" && key != "profile_picture" && p.containsKey(key)) pt.addProperty(key, p[key])
        }
        return ok("data" to "Details updated")
    }

    private fun changePassword(p: Map<String, String>): JsonObject {
        val pt = patient(p["file_number"]) ?: return fail("Patient not found")
        val password = p["new_password"].orEmpty()
        if (password.isEmpty()) return fail("Enter a new password")
        if (password != p["confirm_password"]) return fail("Passwords do not match")
        pt.addProperty("password", password)
        return ok("message" to "Password changed")
    }

    /** Books for the patient with this civil id, registering a new patient when there is none. */
    private fun bookNewCustomer(p: Map<String, String>): JsonObject {
        val civilId = p["civil_id"].orEmpty()
        if (civilId.isEmpty() || p["name"].isNullOrBlank() || p["mobile"].isNullOrBlank()) {
            return fail("Please enter civil id, name and mobile")
        }
        return book(p) {
            objs("patients").firstOrNull { it.s("civil_id") == civilId } ?: newPatient(p)
        }
    }

    private fun newPatient(p: Map<String, String>): JsonObject {
        val fileNumber = (objs("patients").maxOfOrNull { it.s("file_number").toInt() } ?: 1000) + 1
        val pt = JsonObject().pick(*personalKeys)
        for (key in arrayOf("civil_id", "name", "email", "mobile")) pt.addProperty(key, p[key].orEmpty())
        pt.addProperty("user_id", (list("patients").size() + 1).toString())
        pt.addProperty("file_number", fileNumber.toString())
        pt.addProperty("password", "")
        pt.addProperty("points", 0)
        pt.add("medical", JsonObject().pick(*medicalKeys))
        list("patients").add(pt)
        return pt
    }

    /** Checks the choice, then takes the slot for the patient [who] gives and answers the payment link. */
    private fun book(p: Map<String, String>, who: () -> JsonObject?): JsonObject {
        val sv = find("services", p["service_id"]) ?: return fail("Please select a service")
        val st = find("staff", p["staff"]) ?: return fail("Please select a doctor")
        if (st.getAsJsonArray("services").none { it.asString == sv.s("id") }) return fail("This doctor does not offer this service")
        val day = date(p["date"]) ?: return fail("Please select a date")
        if (day.isBefore(LocalDate.now())) return fail("Please select a future date")
        val slot = slotsOf(st).firstOrNull { it.s("slot_id") == p["slot"] } ?: return fail("Please select a time slot")
        val d = day.format(dateFormat)
        if (booked(st.s("id"), d, slot.s("slot_id"))) return fail("This slot is already booked")
        val couponName = p["coupon_name"].orEmpty()
        val coupon = coupon(couponName)
        if (couponName.isNotEmpty() && coupon == null) return fail("Unknown coupon")
        val pt = who() ?: return fail("Patient not found")
        var fees = sv.s("fees")
        if (coupon != null) {
            val points = pt["points"].asInt
            val cost = coupon.s("points").toInt()
            if (points < cost) return fail("Not enough points for this coupon")
            pt.addProperty("points", points - cost)
            fees = discount(fees, coupon)
        }
        val id = ((objs("appointments").maxOfOrNull { it.s("id").toInt() } ?: 0) + 1).toString()
        list("appointments").add(obj(
            "id" to id, "file_number" to pt.s("file_number"), "staff_id" to st.s("id"), "service_id" to sv.s("id"),
            "date" to d, "slot_id" to slot.s("slot_id"), "status" to "pending", "fees" to fees, "coupon_name" to couponName
        ))
        return ok("message" to "Appointment booked", "redirect_link" to "${base}payment?appointment=$id")
    }

    private fun discountedFees(p: Map<String, String>): JsonObject {
        val sv = find("services", p["service_id"]) ?: return fail("Service not found")
        val couponName = p["coupon_name"].orEmpty()
        val coupon = coupon(couponName)
        if (couponName.isNotEmpty() && coupon == null) return fail("Unknown coupon")
        val copy = sv.deepCopy()
        if (coupon != null) copy.addProperty("fees", discount(sv.s("fees"), coupon))
        return ok("data" to listOf(copy))
    }

    private fun sendMessage(p: Map<String, String>): JsonObject {
        val a = find("appointments", p["appointment_id"])?.takeIf { it.has("feedback") } ?: return fail("Treatment not found")
        val text = p["response"].orEmpty()
        if (text.isBlank()) return fail("Please enter your query")
        // chat_status 2 lets the patient write; 1 waits for the doctor's reply.
        if (a["chat_status"].asInt != 2) return fail("You can send another message after the doctor replies")
        a.getAsJsonArray("chat").add(obj("message" to text, "response_by" to "2"))
        a.addProperty("chat_status", 1)
        return ok("message" to "Message sent")
    }

    /** Pending appointments get a Pay link; paying marks the appointment "confirmed". */
    private fun paymentPage(p: Map<String, String>): String {
        val a = find("appointments", p["appointment"]) ?: return "<html><body><p>Unknown appointment</p></body></html>"
        if (p["pay"] == "1" && a.s("status") == "pending") a.addProperty("status", "confirmed")
        val st = find("staff", a.s("staff_id"))!!
        val time = slotsOf(st).firstOrNull { it.s("slot_id") == a.s("slot_id") }?.s("slot_time").orEmpty()
        val action = if (a.s("status") == "pending") "<a href=\"payment?appointment=${a.s("id")}&pay=1\">Pay</a>"
            else "<p>Paid, thank you.</p>"
        return "<html><body><h3>${find("services", a.s("service_id"))!!.s("title")}</h3>" +
            "<p>${st.s("name")}, ${a.s("date")} $time</p><p>KWD ${a.s("fees")}</p>$action</body></html>"
    }

    /** A block code of the file number: each character's 8 bits form one column of dark and light cells. */
    private fun codeImage(text: String): ByteArray {
        val cell = 12
        val img = BufferedImage((text.length + 2) * cell, 10 * cell, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until img.width) for (y in 0 until img.height) {
            val col = x / cell - 1
            val row = y / cell - 1
            val dark = col in text.indices && row in 0..7 && ((text[col].code shr row) and 1) == 1
            img.setRGB(x, y, if (dark) 0 else 0xFFFFFF)
        }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun appointmentView(a: JsonObject): JsonObject {
        val st = find("staff", a.s("staff_id"))!!
        val sv = find("services", a.s("service_id"))!!
        return obj(
            "staff_name" to st.s("name"), "staff_name_ar" to st.s("name_ar"), "staff_image" to st.s("staff_image"),
            "service_name" to sv.s("title"), "service_name_ar" to sv.s("title_ar"), "booking_date" to a.s("date"),
            "color" to sv.s("color"), "status" to a.s("status")
        )
    }

    private fun feedbackView(a: JsonObject, pt: JsonObject): JsonObject {
        val st = find("staff", a.s("staff_id"))!!
        val sv = find("services", a.s("service_id"))!!
        val out = a.pick("description", "description_ar", "feedback", "feedback_ar", "service_id", "staff_id")
        out.add("feedback_images", a["feedback_images"] ?: JsonArray())
        out.add("chat_status", a["chat_status"] ?: JsonPrimitive(2))
        out.addProperty("appointment_id", a.s("id"))
        out.addProperty("appointment_date", a.s("date"))
        out.addProperty("service_name", sv.s("title"))
        out.addProperty("service_name_ar", sv.s("title_ar"))
        out.addProperty("staff_name", st.s("name"))
        out.addProperty("staff_name_ar", st.s("name_ar"))
        out.add("chat_messages", tree((a.getAsJsonArray("chat") ?: JsonArray()).map {
            it.asJsonObject.pick("message", "response_by").apply {
                addProperty("patient_name", pt.s("name"))
                addProperty("staff_name", st.s("name"))
                addProperty("staff_name_ar", st.s("name_ar"))
            }
        }))
        return out
    }

    private fun discount(fees: String, coupon: JsonObject): String =
        BigDecimal(fees).multiply(BigDecimal(100).subtract(BigDecimal(coupon.s("coupon_discount"))))
            .divide(BigDecimal(100), 3, RoundingMode.HALF_UP).toPlainString()

    private fun booked(staffId: String, date: String, slotId: String) = objs("appointments").any {
        it.s("staff_id") == staffId && it.s("date") == date && it.s("slot_id") == slotId
    }

    private fun withPatient(p: Map<String, String>, answer: (JsonObject) -> JsonObject) =
        patient(p["file_number"])?.let(answer) ?: fail("Patient not found")

    private fun patient(fileNumber: String?) = objs("patients").firstOrNull { fileNumber != "" && it.s("file_number") == fileNumber }
    private fun appointmentsOf(pt: JsonObject) = objs("appointments").filter { it.s("file_number") == pt.s("file_number") }
    private fun coupon(name: String) = objs("coupons").firstOrNull { name != "" && it.s("coupon_name") == name }
    private fun slotsOf(st: JsonObject) = st.getAsJsonArray("slots").map { it.asJsonObject }
    private fun find(name: String, id: String?) = objs(name).firstOrNull { it.s("id") == id }
    private fun list(name: String): JsonArray = db.getAsJsonArray(name)
    private fun objs(name: String) = list(name).map { it.asJsonObject }
    private fun date(s: String?) = try { LocalDate.parse(s.orEmpty(), dateFormat) } catch (e: Exception) { null }

    private fun JsonObject.s(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    private fun JsonObject.pick(vararg keys: String) = JsonObject().also { out -> keys.forEach { out.add(it, get(it) ?: JsonPrimitive("")) } }

    private fun tree(v: Any?): JsonElement = when (v) {
        is JsonElement -> v
        is List<*> -> JsonArray().apply { v.forEach { add(tree(it)) } }
        else -> gson.toJsonTree(v)
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, tree(v)) } }
    private fun ok(vararg pairs: Pair<String, Any?>) = obj("success" to 1, *pairs)
    private fun fail(message: String) = obj("success" to 0, "message" to message)
}

/** Runs the stand-in on 127.0.0.1 at the port in args[0] (default 8080), seeded from args[1] (default stubs/clinic-data.json). */
fun main(args: Array<String>) {
    val server = ClinicApiServer(File(args.getOrNull(1) ?: "stubs/clinic-data.json"))
    println(server.start(args.getOrNull(0)?.toInt() ?: 8080))
    Thread.currentThread().join()
}
