insert into t_tlmgt_resource_type (fid, fnumber) values (1, 'metadata'), (2, 'cloud'), (3, 'wf')
