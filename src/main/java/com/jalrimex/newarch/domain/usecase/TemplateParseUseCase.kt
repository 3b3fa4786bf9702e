/*
 * Turns the template names used by a list of news items into parsed template trees keyed by name,
 * after asking the base configuration repository to ensure it is loaded.
 */
package com.jalrimex.newarch.domain.usecase

import android.util.Log
import com.jalrimex.newarch.data.remote.dto.NewsItemDto
import com.jalrimex.newarch.data.repository.BaseConfigRepository
import com.jalrimex.newarch.ui.template.model.TemplateNode
import com.jalrimex.newarch.ui.template.parser.TemplateParser

class TemplateParseUseCase(
  private val baseConfigRepository: BaseConfigRepository,
) {
  suspend fun parse(items: List<NewsItemDto>): HashMap<String, TemplateNode?> {
    baseConfigRepository.ensureLoaded()
    val map = HashMap<String, TemplateNode?>()
    // Blank names are skipped and each name is looked up once; a missing template still gets a
    // null entry, e.g. templates a, a, "" give one key a.
    items.forEach { item ->
      if (item.template.isBlank() || map.containsKey(item.template)) return@forEach
      val template = baseConfigRepository.getTemplate(item.template)
      if (template == null) {
        Log.w("TemplateParseUseCase", "template not found in base-info: ${item.template}")
      }
      map[item.template] = template?.let { TemplateParser.parse(it) }
    }
    return map
  }

  companion object
}
