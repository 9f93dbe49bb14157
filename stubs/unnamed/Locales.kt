// Stand-in for Compose's locale list and its lock.
package unnamed

import java.util.Locale

class SyncLock

class AppLocale(@JvmField val platformLocale: Locale)

class AppLocaleList(@JvmField val localeList: List<AppLocale>)
