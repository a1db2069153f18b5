/*
 * Wraps the audio items of a catalog response. Jackson binds the JSON "items" array to the list,
 * which starts empty, so getList returns a non-null list until setList replaces it.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListMetaAudioInfo implements ListWrapper<MetaAudioInfo>
{

  @JsonProperty("items")
  private List<MetaAudioInfo> _list = new ArrayList<MetaAudioInfo>();

  @Override
  public List<MetaAudioInfo> getList()
  {
    return _list;
  }

  @Override
  public void setList(List<MetaAudioInfo> list)
  {
    _list = list;
  }

}
