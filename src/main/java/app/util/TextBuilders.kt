/*
 * Small helpers that mostly build or extend strings through StringBuilder or Kotlin concatenation,
 * plus a few Android and config utilities. Every nullable String argument is written as the text
 * "null" when it is null, both by StringBuilder.append and by Kotlin's String?.plus. Helpers that
 * take a caller's builder mutate it in place, and most of them also return its full contents, not
 * just the part they appended.
 */
@file:JvmName("TextBuilders")

package app.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.content.AppUtils
import app.content.dictionary.Dictionary
import app.settings.AppConfigOverrides
import app.cache.Cache
import com.symerex.client.auth.AuthController
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.rest.data.Profile
import d.a.a.a.b.tiles.TileSection
import com.google.firebase.crashlytics.internal.Logger
import kotlin.jvm.internal.PropertyReference1Impl
import org.xmlpull.v1.XmlPullParser

/**
 * Returns (a - b) * factor + base; for example a = 10, b = 4, factor = 0.5, base = 1 gives 4.0.
 */
fun lerp(
    a: Float,
    b: Float,
    factor: Float,
    base: Float
): Float {
    return (a - b) * factor + base
}

fun scaleInt(
    value: Int,
    numerator: Int,
    denominator: Int,
    offset: Int
): Int {
    // The multiplication happens before the integer division, so for example value 5, numerator 3,
    // denominator 2 and offset 1 give 15 / 2 + 1 = 8. A denominator of 0 throws
    // ArithmeticException, and a large product can overflow Int.
    return numerator * value / denominator + offset
}

fun inflateLayout(
    parent: ViewGroup,
    layoutId: Int,
    root: ViewGroup?,
    attachToRoot: Boolean
): View {
    // The inflater comes from the parent's context, but the view is attached to root, not parent.
    return LayoutInflater.from(parent.context).inflate(
        layoutId,
        root,
        attachToRoot
    )
}

fun buildStringInt(
    capacity: Int,
    prefix: String?,
    value: Int
): String {
    // capacity only sets the builder's starting size and does not limit the length of the result.
    return StringBuilder(capacity)
        .append(prefix)
        .append(value)
        .toString()
}

fun buildStringIntPair(
    capacity: Int,
    s1: String?,
    v1: Int,
    s2: String?,
    v2: Int
): String {
    return StringBuilder(capacity)
        .append(s1)
        .append(v1)
        .append(s2)
        .append(v2)
        .toString()
}

fun buildStringTwo(
    capacity: Int,
    a: String?,
    b: String?
): String {
    return StringBuilder(capacity)
        .append(a)
        .append(b)
        .toString()
}

fun buildStringThree(
    capacity: Int,
    a: String?,
    b: String?,
    c: String?
): String {
    return StringBuilder(capacity)
        .append(a)
        .append(b)
        .append(c)
        .toString()
}

fun appendResString(
    ctx: Context,
    resId: Int,
    sb: StringBuilder,
    tail: String?,
    extra: String?
): String {
    val str = ctx.getString(resId)
    sb.append(str)
    sb.append(tail)
    sb.append(extra)
    return sb.toString()
}

fun appendExceptionLabel(
    view: RecyclerView,
    sb: StringBuilder
): String {
    // Each part is built from that object's toString, so a null adapter or layout manager appears
    // as "null".
    val label = " " + view.toString() + ", adapter:" + view.adapter + ", layout:" + view.layoutManager + ", context:" + view.context
    sb.append(label)
    return sb.toString()
}

fun appendExceptionMessage(
    ex: Exception,
    sb: StringBuilder
): String {
    val msg = ex.message
    sb.append(msg)
    return sb.toString()
}

fun concatInt(
    prefix: String?,
    value: Int
): String {
    return prefix + value
}

fun concatLong(
    prefix: String?,
    value: Long
): String {
    return prefix + value
}

fun concatUri(
    prefix: String?,
    uri: Uri?
): String {
    return prefix + uri
}

fun concatFragment(
    first: String?,
    fragment: Fragment?,
    last: String?
): String {
    return first + fragment + last
}

fun concatTwo(
    a: String?,
    b: String?
): String {
    return a + b
}

fun concatThree(
    a: String?,
    b: String?,
    c: String?
): String {
    return a + b + c
}

fun concatFour(
    a: String?,
    b: String?,
    c: String?,
    d: String?
): String {
    return a + b + c + d
}

fun concatThrowable(
    prefix: String?,
    throwable: Throwable?
): String {
    return prefix + throwable
}

fun appendIntThen(
    sb: StringBuilder,
    value: Int,
    tail: String?
): String {
    sb.append(value)
    sb.append(tail)
    return sb.toString()
}

fun appendLongThen(
    sb: StringBuilder,
    value: Long,
    tail: String?
): String {
    sb.append(value)
    sb.append(tail)
    return sb.toString()
}

fun appendTwo(
    sb: StringBuilder,
    a: String?,
    b: String?
): String {
    sb.append(a)
    sb.append(b)
    return sb.toString()
}

fun appendThree(
    sb: StringBuilder,
    a: String?,
    b: String?,
    c: String?
): String {
    sb.append(a)
    sb.append(b)
    sb.append(c)
    return sb.toString()
}

fun appendBoolThen(
    sb: StringBuilder,
    value: Boolean,
    tail: String?
): String {
    sb.append(value)
    sb.append(tail)
    return sb.toString()
}

fun appendThrowableMessage(
    throwable: Throwable,
    sb: StringBuilder
): String {
    val msg = throwable.message
    sb.append(msg)
    return sb.toString()
}

fun appendParserPosition(
    parser: XmlPullParser,
    sb: StringBuilder,
    tail: String?
): String {
    val pos = parser.getPositionDescription()
    sb.append(pos)
    sb.append(tail)
    return sb.toString()
}

fun builderFour(
    capacity: Int,
    a: String?,
    b: String?,
    c: String?,
    d: String?
): StringBuilder {
    return StringBuilder(capacity)
        .append(a)
        .append(b)
        .append(c)
        .append(d)
}

fun appendToBuilder(
    key: Int,
    enabledLabel: String?,
    temp: StringBuilder,
    sb: StringBuilder
): StringBuilder {
    // The override flag is read for key, and appendBooleanLine receives the temp builder to fill.
    val enabled = AppConfigOverrides.getBooleanOverride(key)
    AppConfigOverrides.appendBooleanLine(
        enabledLabel,
        enabled,
        temp
    )
    sb.append(temp.toString())
    // Returns a new empty builder rather than sb, so a caller that keeps chaining on the result
    // loses what was written to sb.
    return StringBuilder()
}

fun newBuilderOf(
    value: String?
): StringBuilder {
    return StringBuilder().append(value)
}

fun newBuilderIntThen(
    first: String?,
    value: Int,
    second: String?
): StringBuilder {
    return StringBuilder()
        .append(first)
        .append(value)
        .append(second)
}

fun newBuilderLongThen(
    first: String?,
    value: Long,
    second: String?
): StringBuilder {
    return StringBuilder()
        .append(first)
        .append(value)
        .append(second)
}

fun newBuilderFour(
    a: String?,
    b: String?,
    c: String?,
    d: String?,
    e: String?
): StringBuilder {
    return StringBuilder()
        .append(a)
        .append(b)
        .append(c)
        .append(d)
        .append(e)
}

fun createPropertyRef(
    entityClass: Class<*>,
    fieldName: String,
    constructorName: String,
    arity: Int
): PropertyReference1Impl {
    val impl = PropertyReference1Impl(
        entityClass,
        fieldName,
        constructorName,
        arity
    )
    // The value returned by Reflection.property1 is discarded, and the raw PropertyReference1Impl
    // is returned.
    kotlin.jvm.internal.Reflection.property1(impl)
    return impl
}

fun removeKeys(
    values: ContentValues,
    firstKey: String?,
    secondKey: String?,
    thirdKey: String?,
    fourthKey: String?
) {
    // Removing a key that ContentValues does not hold changes nothing.
    values.remove(firstKey)
    values.remove(secondKey)
    values.remove(thirdKey)
    values.remove(fourthKey)
}

fun appendResWithChars(
    ctx: Context,
    resId: Int,
    sb: StringBuilder,
    firstChar: Char,
    rawValue: String?,
    lastChar: Char
) {
    val resValue = ctx.getString(resId)
    sb.append(resValue)
    sb.append(firstChar)
    // Only rawValue is URL-encoded. The resource string and the two characters are appended
    // exactly as given.
    val encodedValue = AppUtils.urlEncode(rawValue)
    sb.append(encodedValue)
    sb.append(lastChar)
}

fun checkArgs(
    settings: MobiRestSettings?,
    server: String?,
    params: Cache?,
    sWms: String?,
    key: okhttp3.Cache?,
    token: String?,
    client: AuthController?,
    message: String?
) {
    // Each value is checked with the argument after it used as its parameter name, and the first
    // null value throws with that name in the message.
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(settings, server)
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, sWms)
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, token)
    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(client, message)
}

fun appendProfileField(
    profile: Profile,
    name: String?,
    sb: StringBuilder,
    prefix: String?,
    suffix: String?
) {
    // The field value is appended first, followed by prefix and then suffix.
    val value = profile.getField(name)
    sb.append(value)
    sb.append(prefix)
    sb.append(suffix)
}

fun deliverString(
    id: Dictionary,
    media: Int,
    event: String?,
    handler: TileSection
) {
    val value = id.getString(media)
    // Sets the section title to the dictionary string for the media key.
    handler.sectionTitle = value
}

fun appendLengthMod(
    positionFormat: String,
    d: Int,
    sb: StringBuilder
) {
    // Appends a number, not text: a five-character format with d = 3 appends 2. A d of 0 throws
    // ArithmeticException.
    val length = positionFormat.length % d
    sb.append(length)
}

fun sendConcat(
    a: String?,
    b: String?,
    c: Logger
) {
    // The two strings are joined and sent to the logger at debug level.
    c.d(a + b)
}

fun appendStringCharString(
    sb: StringBuilder,
    prefix: String?,
    separator: Char,
    suffix: String?
) {
    sb.append(prefix)
    sb.append(separator)
    sb.append(suffix)
}

fun appendFour(
    sb: StringBuilder,
    a: String?,
    b: String?,
    c: String?,
    d: String?
) {
    sb.append(a)
    sb.append(b)
    sb.append(c)
    sb.append(d)
}

fun appendToOther(
    sb: StringBuilder,
    prefix: String?,
    suffix: String?,
    other: StringBuilder
) {
    sb.append(prefix)
    sb.append(suffix)
    // sb is modified too, and everything sb holds, not only prefix and suffix, is copied into
    // other.
    other.append(sb.toString())
}

fun lengthPlus(
    metadata: String?,
    x: Int
): Int {
    // A null metadata becomes the text "null", so lengthPlus(null, 1) returns 5.
    return metadata.toString().length + x
}

fun buildStringFour(
    capacity: Int,
    a: String?,
    b: String?,
    c: String?,
    d: String?
): String {
    return StringBuilder(capacity)
        .append(a)
        .append(b)
        .append(c)
        .append(d)
        .toString()
}

fun newBuilderPair(
    a: String?,
    b: String?
): StringBuilder {
    return StringBuilder().append(a).append(b)
}

fun newBuilderTriple(
    a: String?,
    b: String?,
    c: String?
): StringBuilder {
    return StringBuilder().append(a).append(b).append(c)
}

fun appendTriple(
    sb: StringBuilder,
    a: String?,
    b: String?,
    c: String?
) {
    sb.append(a)
    sb.append(b)
    sb.append(c)
}

fun logWarning(
    prefix: String?,
    suffix: String?,
    tag: String?
) {
    // The tag is the last parameter, and the message is prefix followed by suffix.
    Log.w(tag, prefix + suffix)
}

fun concatFive(
    a: String?,
    b: String?,
    c: String?,
    d: String?,
    e: String?
): String {
    return a + b + c + d + e
}

fun newBuilder(
    value: String?
): StringBuilder {
    return StringBuilder().append(value)
}

fun appendThrowable(
    throwable: Throwable,
    sb: StringBuilder
): String {
    // Appends the throwable's toString, which usually holds its class name and message.
    sb.append(throwable)
    return sb.toString()
}

/**
 * Appends the path string resource, the separator and the query to the builder, e.g. a deep
 * link "scheme://host" + "/live" + "?" + "isDeepLink=false".
 */
fun concat(
    context: Context,
    pathRes: Int,
    sb: StringBuilder,
    separator: String?,
    query: String?
): String {
    sb.append(context.getString(pathRes))
    sb.append(separator)
    sb.append(query)
    return sb.toString()
}

fun join(
    context: Context,
    pathRes: Int,
    sb: StringBuilder,
    separator: String?,
    query: String?
): String {
    // Passes every argument straight to concat and returns its result.
    return concat(context, pathRes, sb, separator, query)
}
