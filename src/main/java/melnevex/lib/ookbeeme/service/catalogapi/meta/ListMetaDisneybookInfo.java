/*
 * Wraps the Disney book items of a catalog response. Jackson binds the JSON "items" array to the
 * list, which starts empty, so getList returns a non-null list until setList replaces it.
 */
package melnevex.lib.ookbeeme.service.catalogapi.meta;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListWrapper;

public class ListMetaDisneybookInfo implements ListWrapper<MetaDisneybookInfo>
{

  @JsonProperty("items")
  private List<MetaDisneybookInfo> _list = new ArrayList<MetaDisneybookInfo>();

  @Override
  public List<MetaDisneybookInfo> getList()
  {
    return _list;
  }

  @Override
  public void setList(List<MetaDisneybookInfo> list)
  {
    _list = list;
  }

}
