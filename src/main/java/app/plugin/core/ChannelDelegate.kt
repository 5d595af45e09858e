/*
 * Implements many unrelated roles in one class. The integer kind, fixed at construction, picks the
 * behavior, and the untyped primary and secondary fields hold each role's state. Each constructor
 * sets kind and fills both fields with the objects its role's methods later cast back. A method
 * therefore works only on an instance built by the matching constructor, and any other instance
 * fails at the cast with ClassCastException. The roles include a MediaPlayer wrapper, a SoundPool
 * cache, platform channel setup, key event forwarding, flow operators chosen by kind in
 * runSuspend, metadata-driven lookup of registrars and transport backends, and the choice of a
 * reflective object factory. The companion object decodes system chrome JSON and holds a shared
 * instance.
 */
package app.plugin.core

import access.FilterResult
import adapters.FailingFactory
import adapters.MessageSender
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.BaseBundle
import android.os.PowerManager
import android.preference.PreferenceManager
import android.util.Log
import android.util.LongSparseArray
import android.view.KeyEvent
import audio.AudioContext
import audio.AudioLogger
import bridge.Binding
import channels.ConfigGeneration
import channels.HandlerBridge
import channels.IconBrightness
import channels.SystemOverlay
import channels.UpstreamSource
import channels.ViewCreationRequest
import channels.ViewHandler
import channels.ViewResizeRequest
import channels.ViewTouch
import checks.Failures
import chrome.SystemBarsStyle
import ciphers.LongInputFunction
import ciphers.ShortInputFunction
import clocks.WallClock
import collectors.AbortSignal
import collectors.ContextCheckingSink
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import components.RegistrarLoader
import config.DataHolder
import constructors.AccessChecker
import constructors.EnumCollectionFactory
import constructors.ObjectFactory
import constructors.OrderedStringMap
import constructors.TypeSupport
import dart.Messenger
import delivery.DeliveryClient
import factories.InstanceFactory
import flows.ErrorSink
import flows.FlowOperations
import flows.FlowSink
import flows.FlowSource
import flows.ForwardingSink
import flows.TakeCondition
import flows.TrackingSink
import flows.ValueTransform
import fonts.CallbackExecutor
import fonts.FailureTask
import fonts.TypefaceResult
import inject.InstanceProvider
import input.CharacterCombiner
import input.EmbedderResponder
import input.KeyResponder
import input.KeyResponseCallback
import jobs.JobChecks
import jobs.WorkerJob
import kitbase.BaseLoader
import kitcore.ComponentStore
import kitcore.KitLoader
import messaging.CallChannel
import messaging.CallHandler
import messaging.CallResult
import messaging.EventSink
import messaging.JsonCallCodec
import messaging.MethodCall
import messaging.ReplyHandler
import messaging.StandardCallCodec
import messaging.StreamHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import player.BufferingListener
import player.CompletionListener
import player.ErrorListener
import player.LoadCompleteListener
import player.PlayerWrapper
import player.PreparedListener
import player.SeekCompleteListener
import player.SoundPoolHolder
import player.WrappedPlayer
import proto.KeyMaterial
import providers.ValueProvider
import reflection.ReflectionSupport
import refs.ObjectHolder
import scheduling.EventDatabase
import scheduling.SchemaHelper
import scheduling.StoreConfig
import signals.Marker
import source.PlayerSource
import storage.StorageOptions
import store.CompletionAction
import store.StartAction
import suppliers.ValueSupplier
import support.ErrorAction
import support.Errors
import support.Invoker
import tasks.RunnableTask
import timers.UptimeClock
import types.TypeInfo

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.Collections
import java.util.EnumMap
import java.util.EnumSet
import java.util.PriorityQueue
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentSkipListMap

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.ShortBufferException

import kotlin.coroutines.coroutineContext

/**
 * Shared implementation behind several roles; [kind] selects the role and
 * [primary] and [secondary] hold the state that role works on.
 */
class ChannelDelegate : BlockFunction, FlowSource, ReplyHandler, KeyResponder, InstanceFactory,
    ValueSupplier, PlayerWrapper, io.flutter.plugin.platform.j_2, ViewHandler,
    CallHandler, StreamHandler {
    /**
     * Fixed once per instance; constructors use it to choose the initial state, and runSuspend,
     * get and toString switch on it to choose their behavior.
     */
    @JvmField
    val kind: Int

    /**
     * Role-dependent state; every method casts it to the type its constructor stored, so an
     * instance built for one role fails with ClassCastException when used through another role's
     * method.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot of role state; some roles replace it after construction, e.g.
     * obtainBackendFactory caches its name map here, setEventListener stores the sink, and
     * onCancel sets it back to null.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Fills empty default containers by kind: 9 gets a list in primary only, 11 gets a
     * LongSparseArray and a PriorityQueue, 19 leaves both fields null, and every other kind,
     * including 22 used by toString, gets two HashMaps.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            9 -> primary = ArrayList<Any>()
            11 -> {
                primary = LongSparseArray<Any>()
                secondary = PriorityQueue<Any>()
            }

            19 -> {
            }

            else -> {
                primary = HashMap<Any, Any>()
                secondary = HashMap<Any, Any>()
            }
        }
    }

    /**
     * Stores both objects unchanged under the caller's kind; the Boolean only gives this signature
     * a different shape from the kind-first three-argument constructor.
     */
    constructor(primary: Any?, secondary: Any?, kind: Int, marker: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Kind 20: pairs the data holder with a fresh component store, then calls
     * BaseLoader.ensureLoaded once both fields are set.
     */
    constructor(holder: DataHolder) {
        kind = 20
        secondary = ComponentStore()
        primary = holder
        BaseLoader.ensureLoaded()
    }

    /**
     * Kind 15: same shape as the data holder constructor, but it keeps storage options and calls
     * KitLoader.ensureLoaded instead; create() uses it with default options.
     */
    constructor(options: StorageOptions) {
        kind = 15
        secondary = ComponentStore()
        primary = options
        KitLoader.ensureLoaded()
    }

    /**
     * Kind 17, the MediaPlayer role: the player in secondary is what every playback override
     * (pause, stop, seekTo, setVolume, release and the rest) casts and drives, and primary keeps
     * the wrapper that receives the callbacks.
     */
    constructor(wrappedPlayer: WrappedPlayer) {
        kind = 17
        primary = wrappedPlayer
        val player = MediaPlayer()
        player.setOnPreparedListener(PreparedListener(wrappedPlayer))
        player.setOnCompletionListener(CompletionListener(wrappedPlayer))
        player.setOnSeekCompleteListener(SeekCompleteListener(wrappedPlayer))
        player.setOnErrorListener(ErrorListener(wrappedPlayer))
        player.setOnBufferingUpdateListener(BufferingListener())
        // Attributes are applied once here; applyAudioAttributes repeats this later when the
        // wrapper's audio context changes.
        player.setAudioAttributes(wrappedPlayer.audioContext.buildAttributes())
        secondary = player
    }

    /**
     * Kind 10, the key event role: handleEvent reads the binding from primary for its message
     * sender and the combiner from secondary for the character field.
     */
    constructor(binding: Binding) {
        kind = 10
        secondary = CharacterCombiner()
        primary = binding
    }

    /**
     * Kind 25, used by onMethodCall: the provider sits in secondary, and primary starts as an
     * empty map that is returned until a keyboard state has been read.
     */
    constructor(provider: ValueProvider) {
        kind = 25
        secondary = provider
        primary = HashMap<Any, Any>()
    }

    /**
     * Takes secondary before primary, the reverse of the four-argument constructor; fromKeyData
     * relies on this order.
     */
    constructor(kind: Int, secondary: Any?, primary: Any?) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Copies both maps of the registry into new HashMaps, so later registerPrimitiveConstructor
     * calls change only this instance's copy and not the registry's maps.
     */
    constructor(registry: PrimitiveRegistry) {
        kind = 8
        primary = HashMap(registry.constructorMap)
        secondary = HashMap(registry.wrapperMap)
    }

    /**
     * Kind 27 binds a JSON method channel named flutter/platform, and every other kind binds
     * flutter/localization; either way the channel is kept in primary and incoming calls go
     * through a Binding that points back at this instance.
     */
    constructor(messenger: Messenger, kind: Int) {
        this.kind = kind
        when (kind) {
            27 -> {
                val binding = Binding(25, this)
                val channel = CallChannel(messenger, "flutter/platform", JsonCallCodec.INSTANCE)
                primary = channel
                channel.setMethodCallHandler(binding)
            }

            else -> {
                val binding = Binding(23, this)
                val channel = CallChannel(messenger, "flutter/localization", JsonCallCodec.INSTANCE)
                primary = channel
                channel.setMethodCallHandler(binding)
            }
        }
    }

    /**
     * Kind 28: the process-text channel uses the standard codec and is not stored; only the
     * package manager is kept, in primary, with calls routed through a HandlerBridge built on this
     * instance.
     */
    constructor(messenger: Messenger, manager: PackageManager) {
        kind = 28
        val handler = HandlerBridge(4, this)
        primary = manager
        CallChannel(messenger, "flutter/processtext", StandardCallCodec.INSTANCE).setMethodCallHandler(handler)
    }

    /**
     * Kind 12: a null secondary means the backend name map has not been built yet, and
     * obtainBackendFactory fills it on first use.
     */
    constructor(context: Context) {
        kind = 12
        secondary = null
        primary = context
    }

    /**
     * Kind 7: primary holds a SharedPreferences editor and secondary holds the keyset name; a null
     * keyset name is passed to Errors.illegalArgument before either field is set.
     */
    constructor(context: Context, keysetName: String?, prefFileName: String?) {
        kind = 7
        if (keysetName == null) {
            Errors.illegalArgument("keysetName cannot be null")
        }
        secondary = keysetName
        val applicationContext = context.applicationContext
        // A null file name selects the default shared preferences. Primary
        // holds an editor, not the preferences.
        if (prefFileName == null) {
            primary = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        } else {
            primary = applicationContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit()
        }
    }

    /**
     * Kind 4: the upstream source and the per-value suspend action that runSuspend wraps in a
     * TrackingSink.
     */
    constructor(source: FlowSource, action: suspend (Any?) -> Any?) {
        kind = 4
        primary = source
        secondary = action
    }

    /**
     * Kind 14: keeps the worker job with Marker.NONE in secondary.
     */
    constructor(job: WorkerJob) {
        kind = 14
        primary = job
        secondary = Marker.NONE
    }

    /**
     * Kind 18: the logger for createSoundPool, plus an empty map in secondary that caches one
     * SoundPool holder per AudioAttributes value.
     */
    constructor(logger: AudioLogger) {
        kind = 18
        primary = logger
        secondary = HashMap<Any, Any>()
    }

    /**
     * Like the other view overrides, it calls secondary's o with the view id first and only then
     * forwards the call to primary's n0, so that order holds for every view event.
     */
    override fun clearFocus(viewId: Int) {
        (secondary as io.flutter.plugin.platform.l_2).o(viewId)
        (primary as io.flutter.plugin.platform.m).n0.clearFocus(viewId)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        ShortBufferException::class,
    )
    /**
     * Chooses the function by the array's size, not by the length argument: an input array of 64
     * bytes or fewer goes to the short-input function, and one of 65 bytes or more goes to the
     * long-input function.
     */
    override fun processCipherBlock(input: ByteArray, length: Int): ByteArray {
        val textLength = input.size
        return if (textLength <= 64) {
            (primary as ShortInputFunction).processCipherBlock(input, length)
        } else {
            (secondary as LongInputFunction).processCipherBlock(input, length)
        }
    }

    /**
     * Removes this generation from the holder's concurrent queue; ConcurrentLinkedQueue.remove
     * matches by equals and removes at most one occurrence.
     */
    override fun removeConfigGeneration(reply: Any?) {
        val holder = secondary as DataHolder
        val queue = holder.data as ConcurrentLinkedQueue<Any>
        val generation = primary as ConfigGeneration
        queue.remove(generation)
        if (!queue.isEmpty()) {
            Log.e(
                "SettingsChannel",
                "The queue becomes empty after removing config generation " + generation.generationNumber,
            )
        }
    }

    override fun setVolume(left: Float, right: Float) {
        (secondary as MediaPlayer).setVolume(left, right)
    }

    /**
     * Position comes straight from MediaPlayer in milliseconds and is never null here, although
     * the signature allows null.
     */
    override fun getCurrentPosition(): Int? {
        return (secondary as MediaPlayer).currentPosition
    }

    /**
     * Answers false when secondary's W is null instead of calling through it.
     */
    override fun isSurfaceControlEnabled(): Boolean {
        val jni = (secondary as io.flutter.plugin.platform.l_2).W ?: return false
        return jni.IsSurfaceControlEnabled()
    }

    /**
     * The attributes are applied on every call, but the wake mode only when stayAwake is set,
     * using the application context of the wrapper's owner.
     */
    override fun applyAudioAttributes(audioContext: AudioContext) {
        val mediaPlayer = secondary as MediaPlayer
        mediaPlayer.setAudioAttributes(audioContext.buildAttributes())
        if (audioContext.stayAwake) {
            val context: Context = (primary as WrappedPlayer).owner.context
            val applicationContext = context.applicationContext
            // PARTIAL_WAKE_LOCK needs the WAKE_LOCK permission.
            // Calling this with stayAwake false leaves any earlier wake mode in place.
            mediaPlayer.setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
        }
    }

    /**
     * Caches one SoundPool per distinct attributes value; a second call with equal attributes
     * reuses the existing holder and logs nothing. A new pool allows up to 32 simultaneous streams
     * and reports load completion through a listener that holds both this instance and the holder.
     */
    fun createSoundPool(audioContext: AudioContext) {
        val attributes = audioContext.buildAttributes()
        val pools = secondary as HashMap<AudioAttributes, SoundPoolHolder>
        if (!pools.containsKey(attributes)) {
            val pool = SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(32)
                .build()
            (primary as AudioLogger).info("Create SoundPool with $attributes")
            val soundPoolWrapper = SoundPoolHolder(pool)
            pool.setOnLoadCompleteListener(LoadCompleteListener(this, soundPoolWrapper))
            pools[attributes] = soundPoolWrapper
        }
    }

    /**
     * Reads the meta-data of the service component named by the binding's target class and returns
     * one loader per registrar entry it finds. A missing package manager, missing service info or
     * unknown component name is logged and yields an empty list instead of an exception.
     */
    fun discoverServiceRegistrars(): ArrayList<RegistrarLoader> {
        val result = ArrayList<RegistrarLoader>()
        val binding = secondary as Binding
        val context = primary as Context
        val service = binding.target as Class<*>
        var metaData: BaseBundle? = null
        try {
            val packageManager = context.packageManager
            if (packageManager == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.")
            } else {
                // Without GET_META_DATA, metaData would be null.
                val serviceInfo = packageManager.getServiceInfo(ComponentName(context, service), PackageManager.GET_META_DATA)
                if (serviceInfo == null) {
                    Log.w("ComponentDiscovery", "$service has no service info.")
                } else {
                    metaData = serviceInfo.metaData
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w("ComponentDiscovery", "Application info not found.")
        }

        val registrars: List<String>

        if (metaData == null) {
            Log.w("ComponentDiscovery", "Could not retrieve metadata, returning empty list of registrars.")
            registrars = Collections.emptyList()
        } else {
            val names = ArrayList<String>()
            registrars = names

            // Keeps only entries whose value is exactly the registrar marker string and whose key
            // carries the components prefix; the prefix is cut off, so a key made of the prefix
            // plus a class name yields just that class name.
            for (key in metaData.keySet()) {
                if ("com.google.firebase.components.ComponentRegistrar" == metaData.get(key) &&
                    key.startsWith("com.google.firebase.components:")
                ) {
                    names.add(key.substring("com.google.firebase.components:".length))
                }
            }
        }

        // Each remaining name becomes a RegistrarLoader built with 0 and that name; an empty
        // metadata result returns an empty list.
        for (component in registrars) {
            result.add(
                RegistrarLoader(
                    0,
                    component,
                )
            )
        }
        return result
    }

    /**
     * Builds the backend-name-to-class map on the first call and caches it in secondary, so the
     * package metadata is read at most once per instance; an empty map from failed metadata is
     * cached the same way and never retried.
     */
    fun obtainBackendFactory(backendName: String?): CctBackendFactory? {
        if (secondary == null) {
            val context = primary as Context
            var metaData: BaseBundle?
            try {
                val packageManager = context.packageManager
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                    metaData = null
                } else {
                    val serviceInfo = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java),
                        PackageManager.GET_META_DATA,
                    )
                    if (serviceInfo != null) {
                        metaData = serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        metaData = null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
                metaData = null
            }
            val backendNameMap: Map<String, String>
            if (metaData == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.")
                backendNameMap = Collections.emptyMap()
            } else {
                val names: MutableMap<String, String> = HashMap()
                for (key in metaData.keySet()) {
                    val value = metaData.get(key)
                    // A key with the backend prefix carries a comma-separated list of names, and
                    // each non-blank trimmed name maps to the class named by the rest of the key.
                    // Example: key backend:x.Y with value " a, b ," yields a to x.Y and b to x.Y,
                    // and drops the empty piece after the last comma. A name repeated under a
                    // later key overwrites the earlier class.
                    if (value is String && key.startsWith("backend:")) {
                        for (name in value.split(",")) {
                            val trimmed = name.trim { it <= ' ' }
                            if (!trimmed.isEmpty()) {
                                names[trimmed] = key.substring("backend:".length)
                            }
                        }
                    }
                }
                backendNameMap = names
            }
            secondary = backendNameMap
        }
        // An unknown backend name, including null, returns null without any class loading.
        val transportBackendName = (secondary as Map<String?, String>)[backendName]
            ?: return null
        // Loads the class by name and calls its no-arg constructor; the class must be a
        // CctBackendFactory subclass. Each listed reflection failure is logged and gives null,
        // while a ClassCastException from asSubclass is not caught here.
        try {
            return Class.forName(transportBackendName).asSubclass(CctBackendFactory::class.java)
                .getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $transportBackendName is not found.", e)
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $transportBackendName.", e)
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $transportBackendName.", e)
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $transportBackendName", e)
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $transportBackendName", e)
        }
        return null
    }

    /**
     * Picks how to build an instance, trying in a fixed order: enum collections, the declared
     * no-arg constructor, a default JDK collection or map, then a reflective fallback. If primary
     * already maps the exact type or its raw type, it returns null so the caller can use that
     * creator. Problems come back as FailingFactory values rather than thrown exceptions.
     */
    fun createInstanceCreator(typeInfo: TypeInfo, allowReflection: Boolean): ObjectFactory? {
        val type = typeInfo.type
        val rawType: Class<*> = typeInfo.rawType
        val instanceCreators = primary as HashMap<Any?, Any?>
        val typeCreator = instanceCreators[type]
        var defaultFactory: io.flutter.plugin.editing.j_2? = null
        if (typeCreator == null) {
            if (instanceCreators[rawType] == null) {
                // EnumSet and its subclasses, and exactly EnumMap, need their element type from
                // the full type, so they get their own factory before any constructor lookup.
                val enumFactory: EnumCollectionFactory? = if (EnumSet::class.java.isAssignableFrom(rawType)) {
                    EnumCollectionFactory(type, 1)
                } else if (rawType == EnumMap::class.java) {
                    EnumCollectionFactory(type, 0)
                } else {
                    null
                }
                if (enumFactory != null) {
                    return enumFactory
                }
                // The filter result comes from the filter list in secondary and governs both
                // access to the constructor and the final reflective fallback.
                val filterResult = TypeSupport.getFilterResult(secondary as ArrayList<*>)
                val constructorFactory: ObjectFactory? = run {
                    // An abstract type, or one with no no-arg constructor, skips to the collection
                    // defaults instead of failing here.
                    if (Modifier.isAbstract(rawType.modifiers)) {
                        return@run null
                    }
                    val declaredConstructor: Constructor<*> = try {
                        rawType.getDeclaredConstructor()
                    } catch (e: NoSuchMethodException) {
                        return@run null
                    }
                    // Under any filter other than ALLOW, an inaccessible constructor, or under
                    // BLOCK_ALL any non-public one, produces a failing factory and ends the search
                    // rather than falling through to the other strategies.
                    if (filterResult != FilterResult.ALLOW && (!AccessChecker.INSTANCE.canAccess(null, declaredConstructor) ||
                            filterResult == FilterResult.BLOCK_ALL && !Modifier.isPublic(declaredConstructor.modifiers))
                    ) {
                        val message = "Unable to invoke no-args constructor of " + rawType +
                            "; constructor is not accessible and ReflectionAccessFilter does not permit making it accessible. Register an InstanceCreator or a TypeAdapter for this type, change the visibility of the constructor or adjust the access filter."
                        return@run FailingFactory(message, 2)
                    }
                    // setAccessible is tried only under ALLOW; if it throws, the search ends with
                    // a failing factory whose message includes the constructor description and the
                    // exception text.
                    if (filterResult == FilterResult.ALLOW) {
                        val failure: String? = try {
                            declaredConstructor.setAccessible(true)
                            null
                        } catch (e: Exception) {
                            "Failed making constructor '" + ReflectionSupport.describe(declaredConstructor) +
                                "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " +
                                e.message + ReflectionSupport.troubleshootingNote(e)
                        }
                        if (failure != null) {
                            return@run FailingFactory(failure, 3)
                        }
                    }
                    Invoker(12, declaredConstructor)
                }
                if (constructorFactory != null) {
                    return constructorFactory
                }
                // Matches by whether the requested type accepts a concrete class: List, Collection
                // or ArrayList all pick the ArrayList factory, while LinkedList accepts none of
                // the four classes and falls through to the later checks.
                if (Collection::class.java.isAssignableFrom(rawType)) {
                    if (rawType.isAssignableFrom(ArrayList::class.java)) {
                        defaultFactory = io.flutter.plugin.editing.j_2(19)
                    } else if (rawType.isAssignableFrom(LinkedHashSet::class.java)) {
                        defaultFactory = io.flutter.plugin.editing.j_2(20)
                    } else if (rawType.isAssignableFrom(TreeSet::class.java)) {
                        defaultFactory = io.flutter.plugin.editing.j_2(21)
                    } else if (rawType.isAssignableFrom(ArrayDeque::class.java)) {
                        defaultFactory = io.flutter.plugin.editing.j_2(22)
                    }
                } else if (Map::class.java.isAssignableFrom(rawType)) {
                    // The string-keyed map only fits when the key type is String or unknown.
                    var stringKeyed = false
                    // The string-keyed choice holds for a raw type or for a parameterized type
                    // whose first argument is String; a first argument such as Integer, or an
                    // empty argument list, clears it, and LinkedHashMap is tried next.
                    if (rawType.isAssignableFrom(OrderedStringMap::class.java)) {
                        stringKeyed = true
                        if (type is ParameterizedType) {
                            val actualTypeArguments = type.actualTypeArguments
                            if (actualTypeArguments.isEmpty() ||
                                TypeSupport.getRawType(actualTypeArguments[0]) != String::class.java
                            ) {
                                stringKeyed = false
                            }
                        }
                    }
                    if (stringKeyed) {
                        defaultFactory = io.flutter.plugin.editing.j_2(14)
                    } else if (rawType.isAssignableFrom(LinkedHashMap::class.java)) {
                        defaultFactory = io.flutter.plugin.editing.j_2(15)
                    } else if (rawType.isAssignableFrom(TreeMap::class.java)) {
                        defaultFactory = io.flutter.plugin.editing.j_2(16)
                    } else if (rawType.isAssignableFrom(ConcurrentHashMap::class.java)) {
                        defaultFactory = io.flutter.plugin.editing.j_2(17)
                    } else if (rawType.isAssignableFrom(ConcurrentSkipListMap::class.java)) {
                        defaultFactory = io.flutter.plugin.editing.j_2(18)
                    }
                }
                if (defaultFactory != null) {
                    return defaultFactory
                }
                // Reached by interfaces, abstract classes and other types that no earlier strategy
                // covered; interfaces and abstract classes stop here with a descriptive failure.
                val problem = checkInstantiable(rawType)
                if (problem != null) {
                    return FailingFactory(problem, 4)
                }
                // The reflective fallback needs both allowReflection and an ALLOW filter, and each
                // refusal returns its own failure message.
                if (!allowReflection) {
                    val message = "Unable to create instance of " + rawType +
                        "; Register an InstanceCreator or a TypeAdapter for this type."
                    return FailingFactory(message, 5)
                }
                if (filterResult != FilterResult.ALLOW) {
                    val message = "Unable to create instance of " + rawType +
                        "; ReflectionAccessFilter does not permit using reflection or Unsafe. Register an InstanceCreator or a TypeAdapter for this type or adjust the access filter to allow using reflection."
                    return FailingFactory(message, 6)
                }
                // Last resort: an Invoker built on the raw class itself, reached only when
                // reflection is allowed and the filter permits it.
                return Invoker(13, rawType)
            }
            return null
        }
        return null
    }

    /**
     * Status 0 hands the typeface to the callback, and any other status is passed to a FailureTask
     * with that status; both are given to the executor in secondary rather than run on the calling
     * thread.
     */
    fun deliverTypefaceResult(result: TypefaceResult) {
        val executor = secondary as CallbackExecutor
        val callback = primary as ValueProvider
        val status = result.status
        if (status == 0) {
            val typeface = result.typeface
            executor.execute(RunnableTask(3, callback, typeface))
            return
        }
        executor.execute(FailureTask(callback, status))
    }

    /**
     * Keys each constructor by its key type and primitive type pair. Registering an equal object
     * again returns without change, a non-equal one for the same pair goes to
     * Errors.securityFailure, and null goes to Failures.nullValue. Equality is checked in both
     * directions, so an equals that holds only one way still counts as a conflict.
     */
    @Throws(GeneralSecurityException::class)
    fun registerPrimitiveConstructor(constructor: PrimitiveConstructor?) {
        val constructors = primary as HashMap<PrimitiveConstructorIndex, PrimitiveConstructor>
        if (constructor != null) {
            val index = PrimitiveConstructorIndex(constructor.keyType, constructor.primitiveType)
            if (constructors.containsKey(index)) {
                val existing = constructors[index] as PrimitiveConstructor
                if (existing == constructor && constructor == existing) {
                    return
                }
                Errors.securityFailure(
                    "Attempt to register non-equal PrimitiveConstructor object for already existing object of type: ",
                    index,
                )
            }
            constructors[index] = constructor
            return
        }
        Failures.nullValue("primitive constructor must be non-null")
    }

    override fun pause() {
        (secondary as MediaPlayer).pause()
    }

    override fun createPlatformView(request: ViewCreationRequest) {
        val registry = ((secondary as io.flutter.plugin.platform.l_2).g0.U as io.flutter.plugin.platform.l_2).T
        val viewType = request.viewType as String
        // A view type with no registered factory ends in an IllegalStateException naming that
        // type.
        if (registry.factories[viewType] == null) {
            throw IllegalStateException("Trying to create a platform view of unregistered type: $viewType")
        }
        throw ClassCastException()
    }

    /**
     * Events buffered in primary before any listener existed are replayed in their stored order,
     * the buffer is cleared, and the sink is kept in secondary until onCancel clears it.
     */
    override fun setEventListener(listener: EventSink) {
        val pending = primary as ArrayList<*>
        for (event in pending) {
            listener.success(event as Map<*, *>)
        }
        pending.clear()
        secondary = listener
    }

    override fun setLooping(looping: Boolean) {
        (secondary as MediaPlayer).isLooping = looping
    }

    override fun setSwitchState(isSecure: Boolean) {
        ((primary as io.flutter.plugin.platform.m).n0.U as io.flutter.plugin.platform.m).j0 = isSecure
    }

    override fun stop() {
        (secondary as MediaPlayer).stop()
    }

    override fun g(bridge: io.flutter.view.k_2) {
        (primary as io.flutter.plugin.platform.m).a0.a = bridge
        (secondary as io.flutter.plugin.platform.l_2).Y.a = bridge
    }

    /**
     * Kind 13 builds a DeliveryClient from the context and data holder providers. Every other kind
     * builds an EventDatabase with new wall and uptime clocks and the default store config. Each
     * call creates a new object.
     */
    override fun get(): Any {
        when (kind) {
            13 -> {
                val context = (primary as ValueProvider).value as Context
                val holder = (secondary as ValueProvider).get() as DataHolder
                return DeliveryClient(context, holder)
            }

            else -> {
                val wallClock = WallClock(27)
                val uptimeClock = UptimeClock(27)
                val schema = (primary as InstanceProvider).get()
                val packageNameProvider = secondary as InstanceProvider
                val schemaHelper = schema as SchemaHelper
                val config = StoreConfig.DEFAULT
                return EventDatabase(wallClock, uptimeClock, config, schemaHelper, packageNameProvider)
            }
        }
    }

    /**
     * MediaPlayer reports -1 when no duration is available; that becomes null, which isEmpty
     * treats as empty.
     */
    override fun getDuration(): Int? {
        val duration: Int = (secondary as MediaPlayer).duration
        return if (duration == -1) {
            null
        } else {
            duration
        }
    }

    override fun createForPlatformViewLayer(request: ViewCreationRequest) {
        (primary as io.flutter.plugin.platform.m).n0.createForPlatformViewLayer(request)
        throw NullPointerException()
    }

    override fun onPointerScroll(index: Int, d: Double, d1: Double) {
        (secondary as io.flutter.plugin.platform.l_2).o(index)
        (primary as io.flutter.plugin.platform.m).n0.onPointerScroll(index, d, d1)
    }

    override fun onPointerEvent(index: Int, d: Int) {
        (secondary as io.flutter.plugin.platform.l_2).o(index)
        (primary as io.flutter.plugin.platform.m).n0.onPointerEvent(index, d)
    }

    override fun k(index: Int): Boolean {
        (secondary as io.flutter.plugin.platform.l_2).o(index)
        return (primary as io.flutter.plugin.platform.m).k(index)
    }

    override fun onTouchEvent(view: ViewTouch) {
        (secondary as io.flutter.plugin.platform.l_2).o(view.viewId)
        (primary as io.flutter.plugin.platform.m).n0.onTouchEvent(view)
    }

    override fun handleEvent(event: KeyEvent, callback: KeyResponseCallback) {
        val action = event.action
        // Only ACTION_DOWN and ACTION_UP are sent. Any other action, such as
        // ACTION_MULTIPLE, is reported unhandled at once.
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.onKeyEventHandled(false)
            return
        }
        // The combiner's result becomes the character field only when it is non-null.
        val character = (secondary as CharacterCombiner).applyCombiningCharacter(event.unicodeChar)
        // Only ACTION_DOWN and ACTION_UP get past the check above, so anything other than
        // ACTION_DOWN here is ACTION_UP.
        val isKeyUp = action != KeyEvent.ACTION_DOWN
        val binding = primary as Binding
        val reply = Invoker(5, callback)
        val sender = binding.target as MessageSender
        val message = HashMap<String, Any>()
        message["type"] = if (isKeyUp) "keyup" else "keydown"
        message["keymap"] = "android"
        message["flags"] = event.flags
        // plainCodePoint is read with meta state 0 and so ignores modifiers, while codePoint uses
        // the event's own meta state; on a US keymap, shift+a gives 97 and 65.
        message["plainCodePoint"] = event.getUnicodeChar(0)
        message["codePoint"] = event.unicodeChar
        message["keyCode"] = event.keyCode
        message["scanCode"] = event.scanCode
        message["metaState"] = event.metaState
        character?.let { message["character"] = it.toString() }
        message["source"] = event.source
        message["deviceId"] = event.deviceId
        message["repeatCount"] = event.repeatCount
        // The callback is not called here; it is wrapped twice and handed to the sender with the
        // message, so it hears about the event only through the sender's reply.
        sender.send(message, Invoker(15, reply))
    }

    override fun prepareAsync() {
        (secondary as MediaPlayer).prepareAsync()
    }

    override fun o(index: Int) {
        (secondary as io.flutter.plugin.platform.l_2).o(index)
        (primary as io.flutter.plugin.platform.m).o(index)
    }

    /**
     * Drops the sink stored by setEventListener.
     */
    override fun onCancel() {
        secondary = null
    }

    /**
     * With no holder yet, it answers with whatever primary currently holds, at first the empty map
     * from the constructor. Otherwise it serves only getKeyboardState: the pressed keys of the
     * first responder, which must be an EmbedderResponder, are wrapped in an unmodifiable view
     * that is cached in primary and returned.
     */
    override fun onMethodCall(call: MethodCall, result: CallResult) {
        val holder = (secondary as ValueProvider).value as DataHolder?
        if (holder == null) {
            result.success(primary)
            return
        }
        if (call.method != "getKeyboardState") {
            result.notImplemented()
            return
        }
        try {
            primary = Collections.unmodifiableMap(
                ((holder.data as Array<KeyResponder>)[0] as EmbedderResponder).pressedKeys,
            )
        } catch (e: IllegalStateException) {
            // An IllegalStateException while reading the keys becomes an error reply and leaves
            // primary as it was.
            result.error("error", e.message, null)
            return
        }
        result.success(primary)
    }

    override suspend fun runSuspend(collector: FlowSink) {
        // Kinds 1 to 5 are flow operators over an upstream kept in primary or secondary; every
        // other kind runs the HandlerBridge in primary through a sink that applies the value
        // transform in secondary.
        when (kind) {
            1 -> {
                // Runs the completion action once the upstream is done, also after a failure.
                val action = secondary as CompletionAction
                try {
                    (primary as UpstreamSource).runSuspend(collector)
                } catch (e: Throwable) {
                    FlowOperations.invokeSafely(ErrorSink(e), action, e)
                    // Rethrows after the action, so the collector still sees the original failure
                    // and the normal completion call below is skipped.
                    throw e
                }
                // The completion action emits into a sink checked against the current coroutine
                // context, and that sink is released even if the action throws.
                val safeSink = ContextCheckingSink(collector, coroutineContext)
                try {
                    action.onComplete(safeSink, null)
                } finally {
                    safeSink.release()
                }
            }

            2 -> {
                // Runs the start action before collecting the upstream.
                val safeSink = ContextCheckingSink(collector, coroutineContext)
                try {
                    (primary as StartAction).onStart(safeSink)
                } finally {
                    safeSink.release()
                }
                (secondary as FlowSource).runSuspend(collector)
            }

            3 -> {
                // Hands an upstream failure to the error action.
                val error = FlowOperations.catchErrors(primary as ChannelDelegate, collector)
                if (error != null) {
                    (secondary as ErrorAction).onError(collector, error)
                }
            }

            // Each upstream value passes through the tracking sink, which holds the kind 4 action
            // and a fresh holder.
            4 -> {
                (primary as FlowSource).runSuspend(
                    TrackingSink(ObjectHolder(), collector, secondary as suspend (Any?) -> Any?),
                )
            }

            5 -> {
                // Stops collecting once the sink aborts with its own signal.
                val sink = ForwardingSink(0, secondary as TakeCondition, collector)
                try {
                    (primary as ChannelDelegate).runSuspend(sink)
                } catch (e: AbortSignal) {
                    // An abort thrown by a different nested sink is rethrown to its own operator;
                    // only this sink's abort ends collection quietly, after a check that the job
                    // is still active.
                    if (e.owner !== sink) {
                        throw e
                    }
                    JobChecks.ensureActive(coroutineContext)
                }
            }

            else -> {
                (primary as HandlerBridge).runSuspend(ForwardingSink(collector, secondary as ValueTransform))
            }
        }
    }

    override fun createTexture(entry: ViewCreationRequest): Long {
        (primary as io.flutter.plugin.platform.m).n0.createTexture(entry)
        throw NullPointerException()
    }

    override fun release() {
        // Resets before releasing, so release is always called on a player in the idle state.
        val mediaPlayer = secondary as MediaPlayer
        mediaPlayer.reset()
        mediaPlayer.release()
    }

    override fun reset() {
        (secondary as MediaPlayer).reset()
    }

    override fun onViewFocus(index: Int) {
        (secondary as io.flutter.plugin.platform.l_2).o(index)
        (primary as io.flutter.plugin.platform.m).n0.onViewFocus(index)
    }

    override fun start() {
        // Playback begins by applying the wrapper's rate through setPlaybackSpeed rather than by
        // calling MediaPlayer.start.
        setPlaybackSpeed((primary as WrappedPlayer).rate)
    }

    override fun attachPlayer(player: PlayerSource) {
        // Resets first, so a new source can be attached whatever state the player was in before.
        reset()
        player.applyTo(secondary as MediaPlayer)
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 22 prints the contents of its map, and every other kind uses the default
            // identity string.
            22 -> (primary as HashMap<*, *>).toString()
            else -> super.toString()
        }
    }

    override fun u() {
        (primary as io.flutter.plugin.platform.m).u()
        (secondary as io.flutter.plugin.platform.l_2).u()
    }

    override fun onEditingState(event: ViewResizeRequest, keyboardId: io.flutter.plugin.editing.j_2) {
        (secondary as io.flutter.plugin.platform.l_2).o(event.viewId)
        (primary as io.flutter.plugin.platform.m).n0.onEditingState(event, keyboardId)
    }

    /**
     * Empty when the duration is unknown or zero, so a player that has not been prepared also
     * counts as empty.
     */
    override fun isEmpty(): Boolean {
        val d = getDuration()
        return d == null || d == 0
    }

    override fun setPlaybackSpeed(speed: Float) {
        val mediaPlayer = secondary as MediaPlayer
        // Changes only the speed of the current playback params, so pitch and the other settings
        // are kept.
        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed))
    }

    override fun seekTo(position: Int) {
        (secondary as MediaPlayer).seekTo(position)
    }

    companion object {
        /**
         * A single shared instance slot; nothing in this class reads or writes it.
         */
        @JvmField
        var shared: ChannelDelegate? = null

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun decodeOverlays(delegate: ChannelDelegate?, array: JSONArray): ArrayList<SystemOverlay> {
            val overlays = ArrayList<SystemOverlay>()
            for (index in 0 until array.length()) {
                when (SystemOverlay.fromValue(array.getString(index)).ordinal) {
                    0 -> overlays.add(SystemOverlay.TOP_OVERLAYS)
                    1 -> overlays.add(SystemOverlay.BOTTOM_OVERLAYS)
                }
            }
            return overlays
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun decodeChromeStyle(delegate: ChannelDelegate?, json: JSONObject): SystemBarsStyle {
            val statusBarColor: Int? =
                if (!json.isNull("statusBarColor")) json.getInt("statusBarColor") else null
            val statusBarIconBrightness: IconBrightness? =
                if (!json.isNull("statusBarIconBrightness")) {
                    IconBrightness.fromValue(json.getString("statusBarIconBrightness"))
                } else {
                    null
                }
            val statusBarContrastEnforced: Boolean? =
                if (!json.isNull("systemStatusBarContrastEnforced")) {
                    json.getBoolean("systemStatusBarContrastEnforced")
                } else {
                    null
                }
            val navigationBarColor: Int? =
                if (!json.isNull("systemNavigationBarColor")) json.getInt("systemNavigationBarColor") else null
            val navigationBarIconBrightness: IconBrightness? =
                if (!json.isNull("systemNavigationBarIconBrightness")) {
                    IconBrightness.fromValue(json.getString("systemNavigationBarIconBrightness"))
                } else {
                    null
                }
            val navigationBarDividerColor: Int? =
                if (!json.isNull("systemNavigationBarDividerColor")) {
                    json.getInt("systemNavigationBarDividerColor")
                } else {
                    null
                }
            val navigationBarContrastEnforced: Boolean? =
                if (!json.isNull("systemNavigationBarContrastEnforced")) {
                    json.getBoolean("systemNavigationBarContrastEnforced")
                } else {
                    null
                }
            return SystemBarsStyle(
                statusBarColor,
                statusBarIconBrightness,
                statusBarContrastEnforced,
                navigationBarColor,
                navigationBarIconBrightness,
                navigationBarDividerColor,
                navigationBarContrastEnforced,
            )
        }

        @JvmStatic
        fun checkInstantiable(type: Class<*>): String? {
            val modifiers = type.modifiers
            if (Modifier.isInterface(modifiers)) {
                return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " +
                    type.name
            }
            if (Modifier.isAbstract(modifiers)) {
                return "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " +
                    type.name + "\nSee " +
                    "https://github.com/google/gson/blob/main/Troubleshooting.md#" + "r8-abstract-class"
            }
            return null
        }

        @JvmStatic
        fun fromKeyData(key: KeyMaterial): ChannelDelegate {
            // Uses the kind-first constructor, so the key material lands in secondary and the
            // copied bytes of its value in primary, under kind 0.
            return ChannelDelegate(0, key, ByteSequence.copyFrom(key.getValue()))
        }

        @JvmStatic
        fun create(): ChannelDelegate {
            return ChannelDelegate(StorageOptions())
        }
    }
}
