package unnamed;

import java.io.Serializable;
import java.net.URI;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * One suspend lambda with four bodies chosen by mode: 0 replaces the job held in a SlotHolder, 1
 * verifies and parses a signed image manifest, 2 decrypts a password-protected archive, and any
 * other value runs a block and waits for it on the scope's interceptor.
 */
public final class SignedArchiveLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte mode;
    public Object data;
    public final Object input;

    public SignedArchiveLoader(byte[] bArr, Serializable serializable, Continuation continuation, byte b) {
        super(2, continuation);
        this.mode = b;
        this.data = bArr;
        this.input = serializable;
    }

    public SignedArchiveLoader(Object obj, Continuation continuation, byte b) {
        super(2, continuation);
        this.mode = b;
        this.input = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        byte b = this.mode;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        // Every mode takes the same path: create builds a fresh instance, so state from one run is
        // never shared with another.
        switch (b) {
            case 0:
                return ((SignedArchiveLoader) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 1:
                return ((SignedArchiveLoader) create(continuation, coroutineScope)).invokeSuspend(unit);
            case 2:
                return ((SignedArchiveLoader) create(continuation, coroutineScope)).invokeSuspend(unit);
            default:
                return ((SignedArchiveLoader) create(continuation, coroutineScope)).invokeSuspend(unit);
        }
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        byte b = this.mode;
        Object obj2 = this.input;
        switch (b) {
            case 0:
                // Modes 0 and 3 keep the scope passed to create in data; modes 1 and 2 carry their
                // byte array over from this instance instead.
                SignedArchiveLoader signedArchiveLoader = new SignedArchiveLoader((SlotHolder) obj2, continuation, (byte) 0);
                signedArchiveLoader.data = obj;
                return signedArchiveLoader;
            case 1:
                return new SignedArchiveLoader((byte[]) this.data, (String) obj2, continuation, (byte) 1);
            case 2:
                return new SignedArchiveLoader((byte[]) this.data, (char[]) obj2, continuation, (byte) 2);
            default:
                SignedArchiveLoader signedArchiveLoader2 = new SignedArchiveLoader((Function2) obj2, continuation, (byte) 3);
                signedArchiveLoader2.data = obj;
                return signedArchiveLoader2;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            byte b = this.mode;
            Object obj2 = this.input;
            switch (b) {
                case 0:
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    CoroutineScope coroutineScope = (CoroutineScope) this.data;
                    SlotHolder slotHolder = (SlotHolder) obj2;
                    // The old token is taken out first, so the slot is null when compareAndSet
                    // runs. The result is false if another caller filled the slot in between.
                    Token token = (Token) slotHolder.slot.getAndSet(null);
                    return Boolean.valueOf(slotHolder.slot.compareAndSet(null, CoroutineBuilders.launch(coroutineScope, null, null, new ReleaseBlock(token, slotHolder, null, (byte) 1), 3)));
                case 1:
                    CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    Set set = ManifestVerifier.knownSteps;
                    byte[] bArr = (byte[]) this.data;
                    String str = (String) obj2;
                    bArr.getClass();
                    byte[] bArr2 = null;
                    try {
                        // The signing key must decode to exactly 32 bytes. A bad or wrong-length
                        // value ends in "Image signing key not configured", not in a parse error.
                        bArr2 = Base64.getDecoder().decode("DsWcDWOoHI0UmbWi5z8A/dpSK/iawoS9MzjEH2kMFZ8=");
                    } catch (IllegalArgumentException unused) {
                    }
                    if (bArr2 != null && bArr2.length == 32) {
                        byte[] bArr3 = bArr2;
                        // Surrounding whitespace is trimmed before decoding. Anything that is not
                        // valid Base64 of exactly 64 bytes is reported as a malformed signature.
                        String obj3 = StringsKt.trim((CharSequence) str).toString();
                        byte[] bArr4 = null;
                        try {
                            bArr4 = Base64.getDecoder().decode(obj3);
                        } catch (IllegalArgumentException unused2) {
                        }
                        if (bArr4 == null || bArr4.length != 64) {
                            bArr4 = null;
                        }
                        if (bArr4 == null) {
                            throw new AdbException("Malformed signature");
                        }
                        // X509EncodedKeySpec expects a full SubjectPublicKeyInfo, so the raw
                        // 32-byte key is appended to the fixed prefix.
                        PublicKey generatePublic = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(ArraysKt.plus(ManifestVerifier.publicKeyPrefix, bArr3)));
                        byte[] bArr5 = bArr4;
                        Signature signature = Signature.getInstance("Ed25519");
                        signature.initVerify(generatePublic);
                        // The signature covers the exact manifest bytes. Parsing starts only after
                        // verify succeeds, and it reads those same bytes.
                        signature.update(bArr);
                        if (!signature.verify(bArr5)) {
                            throw new AdbException("Invalid manifest signature");
                        }
                        ImageManifest imageManifest = (ImageManifest) ManifestVerifier.json.decodeFromString((DeserializationStrategy) ImageManifest.Companion.serializer(), new String(bArr, Charsets.UTF_8));
                        Regex partitionPattern = ManifestVerifier.partitionPattern;
                        imageManifest.getClass();
                        // Only this exact format string is accepted. Any other version is rejected
                        // even if it parses.
                        ManifestVerifier.check("Unsupported manifest format", Intrinsics.areEqual(imageManifest.format, "novarion-os-images/v2"));
                        for (DownloadRequest release : (List<DownloadRequest>) imageManifest.releases) {
                            String product = release.product;
                            List steps = release.steps;
                            List files = release.files;
                            // Each release needs a non-blank product and at least one device.
                            ManifestVerifier.check("Release without device", !StringsKt.isBlank(product) && !release.devices.isEmpty());
                            ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(files, 10));
                            Iterator iterator = files.iterator();
                            while (iterator.hasNext()) {
                                names.add(((ImageFile) iterator.next()).name);
                            }
                            // Duplicate names shrink the set. For example, names [a, b, a] give a
                            // set of 2 against 3 files.
                            ManifestVerifier.check("Duplicate file", CollectionsKt.toSet(names).size() == files.size());
                            for (ImageFile file : (List<ImageFile>) files) {
                                // Each file needs a matching name, a size of at least 1 and a
                                // digest matching the pattern.
                                boolean validFile = ManifestVerifier.fileNamePattern.matches(file.name) && file.size > 0L && ManifestVerifier.digestPattern.matches(file.digest);
                                ManifestVerifier.check("Invalid file " + file.name, validFile);
                                // A malformed URL throws URISyntaxException here. It leaves
                                // through the outer catch unchanged.
                                URI uri = new URI(file.url);
                                String host;
                                boolean validUrl;
                                // Only https with a non-blank host and no user-info part is
                                // allowed.
                                if (Intrinsics.areEqual(uri.getScheme(), "https") && (host = uri.getHost()) != null
                                        && !StringsKt.isBlank(host) && uri.getRawUserInfo() == null) {
                                    validUrl = true;
                                } else {
                                    validUrl = false;
                                }
                                ManifestVerifier.check("Invalid file URL", validUrl);
                            }
                            FlashStep firstStep;
                            boolean checksProduct;
                            // An empty step list fails here. The first step must be a getvar of
                            // "product" whose values include this release's product.
                            if (!steps.isEmpty() && Intrinsics.areEqual((firstStep = (FlashStep) CollectionsKt.first(steps)).type, "getvar")
                                    && Intrinsics.areEqual(firstStep.variable, "product") && firstStep.values.contains(release.product)) {
                                checksProduct = true;
                            } else {
                                checksProduct = false;
                            }
                            ManifestVerifier.check("The first step must check the product", checksProduct);
                            for (FlashStep step : (List<FlashStep>) steps) {
                                Set knownSteps = ManifestVerifier.knownSteps;
                                String type = step.type;
                                String prompt = step.prompt;
                                String partition = step.partition;
                                String fileName = step.file;
                                // Unknown types are rejected before the switch, so default is
                                // reached only by known types that have no extra rule.
                                ManifestVerifier.check("Unknown step " + type, knownSteps.contains(type));
                                switch (type) {
                                    case "set_active":
                                        ManifestVerifier.check("Invalid slot",
                                                CollectionsKt.contains((Iterable) ArraysKt.asList(new String[]{"a", "b"}), step.slot));
                                        break;
                                    case "getvar": {
                                        String variable = step.variable;
                                        ManifestVerifier.check("Invalid getvar",
                                                variable != null && !StringsKt.isBlank(variable) && !step.values.isEmpty());
                                        break;
                                    }
                                    case "prompt":
                                        ManifestVerifier.check("Unknown prompt " + prompt,
                                                CollectionsKt.contains((Iterable) ManifestVerifier.knownPrompts, prompt));
                                        break;
                                    case "erase":
                                        ManifestVerifier.check("Invalid erase step", partition != null && partitionPattern.matches(partition));
                                        break;
                                    case "flash": {
                                        // the partition must be valid and the step's file must be listed in the release
                                        boolean hasFile = false;
                                        // A flash step needs a valid partition and a file name
                                        // that appears in this release's file list.
                                        if (partition != null && partitionPattern.matches(partition) && !files.isEmpty()) {
                                            Iterator fileIterator = files.iterator();
                                            while (fileIterator.hasNext()) {
                                                if (Intrinsics.areEqual(((ImageFile) fileIterator.next()).name, fileName)) {
                                                    hasFile = true;
                                                    break;
                                                }
                                            }
                                        }
                                        ManifestVerifier.check("Invalid flash step", hasFile);
                                        break;
                                    }
                                    case "sideload": {
                                        boolean hasFile = false;
                                        // A sideload step has no partition rule. It only needs its
                                        // file to be listed.
                                        if (!files.isEmpty()) {
                                            Iterator fileIterator = files.iterator();
                                            while (fileIterator.hasNext()) {
                                                if (Intrinsics.areEqual(((ImageFile) fileIterator.next()).name, fileName)) {
                                                    hasFile = true;
                                                    break;
                                                }
                                            }
                                        }
                                        ManifestVerifier.check("Invalid sideload step", hasFile);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                        return imageManifest;
                    }
                    // Reached only when the built-in key is not 32 bytes.
                    throw new AdbException("Image signing key not configured");
                case 2:
                    CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    ArchiveManifestCompanion companion = ArchiveManifest.Companion;
                    byte[] bArr6 = ArchiveCipher.MAGIC;
                    byte[] archive = (byte[]) this.data;
                    char[] password = (char[]) obj2;
                    archive.getClass();
                    password.getClass();
                    int length = archive.length;
                    byte[] magic = ArchiveCipher.MAGIC;
                    Object archiveResult = null;
                    // layout: magic, 16-byte salt, 12-byte IV, AES-GCM ciphertext
                    if (length > magic.length + 44 && Arrays.equals(ArraysKt.copyOfRange(archive, 0, magic.length), magic)) {
                        byte[] salt = ArraysKt.copyOfRange(archive, magic.length, magic.length + 16);
                        byte[] iv = ArraysKt.copyOfRange(archive, magic.length + 16, magic.length + 28);
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        cipher.init(Cipher.DECRYPT_MODE, ArchiveCipher.deriveKey(salt, password), new GCMParameterSpec(128, iv));
                        // Magic and salt are authenticated as AAD. Changing either one fails the
                        // tag check.
                        cipher.updateAAD(ArraysKt.copyOfRange(archive, 0, magic.length + 16));
                        byte[] plain;
                        try {
                            // The ciphertext runs from after the IV to the end of the array and
                            // includes the 128-bit tag.
                            plain = cipher.doFinal(archive, magic.length + 28, archive.length - magic.length - 28);
                            plain.getClass();
                        } catch (AEADBadTagException unused3) {
                            throw new WrongPasswordException();
                        }
                        companion.getClass();
                        ArchiveManifest archiveManifest = (ArchiveManifest) ArchiveManifest.json.decodeFromString((DeserializationStrategy) companion.serializer(), new String(plain, Charsets.UTF_8));
                        // The format is checked only after decryption and parsing succeed.
                        if (Intrinsics.areEqual(archiveManifest.format, "novarion-phone-archive/v1")) {
                            archiveResult = archiveManifest;
                        } else {
                            throw new IllegalStateException("Unknown archive format");
                        }
                    } else {
                        throw new IllegalStateException("Not a Novarion archive");
                    }
                    return archiveResult;
                default:
                    CoroutineSingletons coroutineSingletons4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    // The scope's context must hold an interceptor. If it does not,
                    // element.getClass() throws NullPointerException.
                    CoroutineContext coroutineContext = CoroutineInterceptor.of(((CoroutineScope) this.data).getCoroutineContext());
                    ContextKeys key = ContextKeys.INTERCEPTOR;
                    ContextElement element = coroutineContext.get(key);
                    element.getClass();
                    CoroutineInterceptor interceptor = (CoroutineInterceptor) element;
                    JobImpl job = JobFactory.create();
                    CoroutineStart coroutineStart = CoroutineStart.UNDISPATCHED;
                    BlockLambda blockLambda = new BlockLambda(job, (Function2) obj2, null, (byte) 11);
                    CoroutineContext newCoroutineContext = CoroutineContextsKt.newCoroutineContext(EmptyContext.INSTANCE, interceptor, true);
                    Dispatcher defaultDispatcher = Dispatchers.DEFAULT;
                    CoroutineContext plus = newCoroutineContext != defaultDispatcher && newCoroutineContext.get(key) == null ? newCoroutineContext.plus(defaultDispatcher) : newCoroutineContext;
                    CoroutineStart defaultStart = CoroutineStart.DEFAULT;
                    BaseCoroutine coroutine = new StandaloneCoroutine(plus, true);
                    // UNDISPATCHED runs the block on the calling thread until its first
                    // suspension.
                    coroutine.start(coroutineStart, coroutine, blockLambda);
                    // An interrupt during runBlocking is swallowed, and the wait restarts while
                    // the job is still incomplete.
                    while (job.getState() instanceof Incomplete) {
                        try {
                            return BlockingRunner.runBlocking(interceptor, new MultiTaskLambda(job, null, (byte) 10));
                        } catch (InterruptedException unused4) {
                        }
                    }
                    Object state = job.getState();
                    Object jobResult = null;
                    if (!(state instanceof Incomplete)) {
                        // Exceptional completion rethrows the original cause. Otherwise the
                        // unboxed result is returned.
                        if (state instanceof CompletedExceptionally) {
                            throw ((CompletedExceptionally) state).cause;
                        }
                        jobResult = JobStates.unboxState(state);
                    } else {
                        throw new IllegalStateException("This job has not completed yet");
                    }
                    return jobResult;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from key, signature, URI and cipher calls pass through unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
