/*
 * Hand-written kotlinx.serialization serializers for the signed image manifest (ImageManifest, its
 * DownloadRequest releases, their ImageFile and FlashStep lists) and for ArchiveManifest. Each
 * deserializer builds an empty mutable object and hands it to readFields, whose loop calls back
 * with each element index so a when block assigns the matching field. readFields records the
 * indices it saw in a bitmask and fails if any bit of the serializer's required mask is missing.
 * The element order in each descriptor fixes those indices, so a descriptor, its when branches,
 * its required mask and its serialize body must change together.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Reads a structure's elements in any order. Each index read sets bit 1 << index; every bit of
 * required must be seen, so a manifest missing a required field fails.
 */
internal inline fun <T> Decoder.readFields(descriptor: SerialDescriptor, required: Int, value: T, crossinline read: CompositeDecoder.(Int) -> Unit): T {
    // decodeStructure opens the structure and ends it after the block, so all reads and the
    // required check happen inside it.
    decodeStructure(descriptor) {
        var seen = 0
        while (true) {
            val index = decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            // This guard lets each caller's when use a bare else for its last index: a stray index
            // fails here instead of being read as that last field, and the shift below never goes
            // past the descriptor's elements.
            if (index !in 0 until descriptor.elementsCount) throw SerializationException("Unexpected index $index")
            read(index)
            // A repeated element is read again and the later value wins; its bit is already set,
            // so the check does not notice it.
            seen = seen or (1 shl index)
        }
        // Example for ImageFile with required 0b1111: name, size and url seen give seen 0b1011, so
        // only index 2 passes the test and the error names "digest".
        val missing = (0 until descriptor.elementsCount).filter { required and (1 shl it) and seen.inv() != 0 }
        if (missing.isNotEmpty()) {
            throw SerializationException("Fields ${missing.map(descriptor::getElementName)} are required for type ${descriptor.serialName}")
        }
    }
    // The caller's own object comes back, filled in place by the read calls.
    return value
}

/**
 * Shared by FlashStep.values and DownloadRequest.devices.
 */
private val stringList = ListSerializer(String.serializer())

/** ImageFile: name, size, digest and url at indices 0 to 3, all required. */
object ImageFileSerializer : KSerializer<ImageFile> {
    // This order gives name 0, size 1, digest 2, url 3, the indices deserialize and serialize use.
    override val descriptor = buildClassSerialDescriptor("unnamed.ImageFile") {
        element<String>("name")
        element<Long>("size")
        element<String>("digest")
        element<String>("url")
    }

    override fun deserialize(decoder: Decoder): ImageFile {
        val file = ImageFile()
        // 0b1111 makes all four elements required.
        return decoder.readFields(descriptor, 0b1111, file) {
            when (it) {
                0 -> file.name = decodeStringElement(descriptor, 0)
                1 -> file.size = decodeLongElement(descriptor, 1)
                2 -> file.digest = decodeStringElement(descriptor, 2)
                else -> file.url = decodeStringElement(descriptor, 3)
            }
        }
    }

    override fun serialize(encoder: Encoder, value: ImageFile) = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.name)
        encodeLongElement(descriptor, 1, value.size)
        encodeStringElement(descriptor, 2, value.digest)
        encodeStringElement(descriptor, 3, value.url)
    }
}

/** FlashStep: only type is required; values defaults to empty and wipe to false. */
object FlashStepSerializer : KSerializer<FlashStep> {
    /**
     * Elements marked optional may be left out on both sides; only type, index 0, is required.
     */
    override val descriptor = buildClassSerialDescriptor("unnamed.FlashStep") {
        element<String>("type")
        element<String>("variable", isOptional = true)
        element<List<String>>("values", isOptional = true)
        element<String>("slot", isOptional = true)
        element<String>("prompt", isOptional = true)
        element<String>("partition", isOptional = true)
        element<String>("file", isOptional = true)
        element<Boolean>("wipe", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): FlashStep {
        val step = FlashStep()
        // Set before reading so a step with no values in the input still holds an empty list
        // rather than null.
        step.values = emptyList<String>()
        // Mask 1 means only bit 0, type, must be present.
        return decoder.readFields(descriptor, 1, step) {
            when (it) {
                0 -> step.type = decodeStringElement(descriptor, 0)
                1 -> step.variable = decodeStringElement(descriptor, 1)
                2 -> step.values = decodeSerializableElement(descriptor, 2, stringList)
                3 -> step.slot = decodeStringElement(descriptor, 3)
                4 -> step.prompt = decodeStringElement(descriptor, 4)
                5 -> step.partition = decodeStringElement(descriptor, 5)
                6 -> step.file = decodeStringElement(descriptor, 6)
                else -> step.wipe = decodeBooleanElement(descriptor, 7)
            }
        }
    }

    override fun serialize(encoder: Encoder, value: FlashStep) = encoder.encodeStructure(descriptor) {
        // The null at position 2 keeps array positions equal to element indices; values is written
        // separately, and any null string is skipped.
        val texts = arrayOf(value.type, value.variable, null, value.slot, value.prompt, value.partition, value.file)
        texts.forEachIndexed { index, text -> if (text != null) encodeStringElement(descriptor, index, text) }
        // Values goes after the strings and only when non-empty; readFields takes elements in any
        // order, and an absent list decodes back to empty through the default above.
        if (value.values.isNotEmpty()) encodeSerializableElement(descriptor, 2, stringList, value.values as List<String>)
        // A false wipe is left out, matching the field's false default on reading.
        if (value.wipe) encodeBooleanElement(descriptor, 7, true)
    }
}

/** A release (DownloadRequest): product, devices, name, version, build, date, files, steps, all required. */
object ReleaseSerializer : KSerializer<DownloadRequest> {
    /**
     * List serializers built once, used by the descriptor and both directions.
     */
    private val files = ListSerializer(ImageFileSerializer)
    private val steps = ListSerializer(FlashStepSerializer)

    override val descriptor = buildClassSerialDescriptor("unnamed.DownloadRequest") {
        element<String>("product")
        element<List<String>>("devices")
        // These four take indices 2 to 5 in this order, which serialize relies on through index +
        // 2.
        for (name in listOf("name", "version", "build", "date")) element<String>(name)
        element("files", files.descriptor)
        element("steps", steps.descriptor)
    }

    override fun deserialize(decoder: Decoder): DownloadRequest {
        val release = DownloadRequest()
        // 0xFF sets all eight bits, so every release field is required.
        return decoder.readFields(descriptor, 0xFF, release) {
            when (it) {
                0 -> release.product = decodeStringElement(descriptor, 0)
                1 -> release.devices = decodeSerializableElement(descriptor, 1, stringList)
                2 -> release.name = decodeStringElement(descriptor, 2)
                3 -> release.version = decodeStringElement(descriptor, 3)
                4 -> release.build = decodeStringElement(descriptor, 4)
                5 -> release.date = decodeStringElement(descriptor, 5)
                6 -> release.files = decodeSerializableElement(descriptor, 6, files)
                else -> release.steps = decodeSerializableElement(descriptor, 7, steps)
            }
        }
    }

    override fun serialize(encoder: Encoder, value: DownloadRequest) = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.product)
        encodeSerializableElement(descriptor, 1, stringList, value.devices as List<String>)
        // index + 2 maps name, version, build and date onto elements 2 to 5.
        arrayOf(value.name, value.version, value.build, value.date).forEachIndexed { index, text -> encodeStringElement(descriptor, index + 2, text) }
        encodeSerializableElement(descriptor, 6, files, value.files as List<ImageFile>)
        encodeSerializableElement(descriptor, 7, steps, value.steps as List<FlashStep>)
    }
}

/** ImageManifest: format, issuedAt and releases, all required; the release list's serializer is made once in ImageManifest.lazyEntries. */
object ManifestSerializer : Serializer {
    /**
     * Element 2's descriptor comes from the serializer at ImageManifest.lazyEntries[2], so that
     * entry is looked up when this object is initialized.
     */
    override val descriptor = buildClassSerialDescriptor("unnamed.ImageManifest") {
        element<String>("format")
        element<String>("issuedAt")
        element("releases", releases().descriptor)
    }

    private fun releases() = ImageManifest.lazyEntries[2].value as KSerializer<Any?>

    override fun deserialize(decoder: Decoder): Any {
        val manifest = ImageManifest()
        // 0b111 requires format, issuedAt and releases.
        return decoder.readFields(descriptor, 0b111, manifest) {
            when (it) {
                0 -> manifest.format = decodeStringElement(descriptor, 0)
                1 -> manifest.issuedAt = decodeStringElement(descriptor, 1)
                else -> manifest.releases = decodeSerializableElement(descriptor, 2, releases()) as List<*>
            }
        }
    }

    override fun serialize(encoder: Encoder, value: Any) = encoder.encodeStructure(descriptor) {
        val manifest = value as ImageManifest
        encodeStringElement(descriptor, 0, manifest.format)
        encodeStringElement(descriptor, 1, manifest.issuedAt)
        encodeSerializableElement(descriptor, 2, releases(), manifest.releases)
    }
}

/** ArchiveManifest: format is required, createdAt optional. */
object ArchiveManifestSerializer : Serializer {
    /**
     * Only format, index 0, is required; createdAt may be absent.
     */
    override val descriptor = buildClassSerialDescriptor("unnamed.ArchiveManifest") {
        element<String>("format")
        element<String>("createdAt", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): Any {
        val manifest = ArchiveManifest()
        // Mask 1 requires only format.
        return decoder.readFields(descriptor, 1, manifest) {
            // Any index other than 0 is createdAt, since readFields has already rejected indices
            // beyond 1.
            if (it == 0) manifest.format = decodeStringElement(descriptor, 0) else manifest.createdAt = decodeStringElement(descriptor, 1)
        }
    }

    override fun serialize(encoder: Encoder, value: Any) = encoder.encodeStructure(descriptor) {
        val manifest = value as ArchiveManifest
        encodeStringElement(descriptor, 0, manifest.format)
        // A null createdAt is left out, so it decodes back as absent.
        if (manifest.createdAt != null) encodeStringElement(descriptor, 1, manifest.createdAt)
    }
}
